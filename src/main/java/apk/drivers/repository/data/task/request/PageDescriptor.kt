/*
 * Page number and page size that describe one page of a paged request.
 */
package apk.drivers.repository.data.task.request

data class PageDescriptor(val page: Int, val size: Int)
