package chart.view.data.model

/**
 * One point of a chart: its position [code] on the x axis and its [value].
 */
class ChartEntry(val code: Int, val value: Float)
