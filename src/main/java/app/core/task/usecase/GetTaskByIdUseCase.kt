package app.core.task.usecase

import app.core.task.data.TaskRepository

/** One task: [TaskRepository.getTaskById] gives it as cached and fetched, on every change. */
class GetTaskByIdUseCase(val taskRepository: TaskRepository)
