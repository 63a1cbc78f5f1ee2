/*
 * Renders a parking-lot dashboard: header counts, two pie charts that break down today's income
 * and vehicle releases, and a line chart of hourly entries and exits. onInit wires the switch
 * button and styles the three charts once. onLoad fires four independent requests, each keyed by
 * the park id stored in SpUtils, and each success callback writes straight into its own views.
 * Both pie callbacks share setPieChartData, which turns raw values into percentage slices coloured
 * by label. The flow callback passes three parallel string lists to setLineChartData, which maps
 * list positions to x coordinates.
 */
package com.obvivik.parkingmanager.activity.main

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.fragment.ProgressFragment
import cn.zhimadi.android.common.util.NumberUtils
import cn.zhimadi.android.common.util.SpUtils

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.login.ParkListActivity
import com.obvivik.parkingmanager.entity.DayAnalysisFlowEntity
import com.obvivik.parkingmanager.entity.DayReleaseAnalysisEntity
import com.obvivik.parkingmanager.entity.ParkBitNumEntity
import com.obvivik.parkingmanager.params.ParkBitNumParams
import com.obvivik.parkingmanager.service.ParkService

import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : ProgressFragment() {

    override fun onCreateContentResId(): Int = R.layout.fragment_home

    override fun onInit(view: View, savedInstanceState: Bundle?) {

        // The flag passed to ParkListActivity.start is fixed at true for every tap.
        tv_switch.setOnClickListener {
            ParkListActivity.start(activity, true)
        }

        // Both pie charts get identical styling here; only the data set later differs.
        initPieView(line_chart_income)
        initPieView(line_chart_release)

        initCharView()
    }

    private fun initCharView() {
        // This text stays visible until setLineChartData assigns data to the chart.
        line_chart.setNoDataText("暂无数据")
        line_chart.setScaleEnabled(true)
        line_chart.setTouchEnabled(true)
        line_chart.setPinchZoom(true)
        val description = Description()
        description.isEnabled = false
        line_chart.description = description

        val l = line_chart.legend
        l.isEnabled = true
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.textSize = 12f

        val rightAxis = line_chart.axisRight
        rightAxis.isEnabled = false


        val leftAxis = line_chart.axisLeft
        // context!! throws if the fragment is not attached; this runs from onInit, where a view
        // and context exist.
        leftAxis.axisLineColor = ContextCompat.getColor(context!!, R.color.color_e1)
        // Passing false lets the chart choose about seven evenly rounded labels instead of forcing
        // exactly seven.
        leftAxis.setLabelCount(7, false)
        leftAxis.textSize = 11f
        leftAxis.textColor = ContextCompat.getColor(context!!, R.color.color_88)
        leftAxis.xOffset = 10f
        leftAxis.gridColor = ContextCompat.getColor(context!!, R.color.color_eb)
        leftAxis.gridLineWidth = 0.5f


        val xAxis = line_chart.xAxis
        xAxis.axisLineColor = ContextCompat.getColor(context!!, R.color.color_e1)
        xAxis.setLabelCount(7, false)
        xAxis.setDrawAxisLine(true)
        xAxis.axisLineWidth = 1f
        xAxis.axisLineColor = ContextCompat.getColor(context!!, R.color.color_e1)
        xAxis.textSize = 11f
        xAxis.textColor = ContextCompat.getColor(context!!, R.color.color_88)
        xAxis.labelRotationAngle = 0f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Granularity 1 keeps x labels on whole numbers, so the formatter set in setLineChartData
        // maps each label to exactly one dateList entry.
        xAxis.granularity = 1f


    }

    // The four requests have no ordering between them; each callback touches only its own views,
    // so any of them can finish first or fail alone.
    override fun onLoad() {
        getParkBitNum()
        getDayIncomeAnalysisData()
        getDayReleaseAnalysisData()
        getDayAnalysisFlowData()

    }

    /*停车场信息统计*/
    private fun getParkBitNum() {
        val params = ParkBitNumParams()
        // The same sp_park_id key feeds all four requests, so they all describe the same park.
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        ParkService.getParkBitNum(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy<ParkBitNumEntity>())
            .subscribe(object : HttpObserver<ParkBitNumEntity>() {
                override fun onSucceed(data: ParkBitNumEntity?) {
                    // A null body leaves every header text as it was, including the user name.
                    if (data != null) {
                        tv_user_name.text = SpUtils.getString("sp_user_name")
                        tv_info.text = data.parkName
                        tv_total_park_lot.text = data.total
                        tv_remaining_vehicles.text = data.leftNums
                        tv_payment_order.text = data.orderNums
                    }
                }

            })
    }

    /*日收入分析数据*/
    private fun getDayIncomeAnalysisData() {
        ParkService.getDayIncomeAnalysisData(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy<List<DayReleaseAnalysisEntity>>())
            .subscribe(object : HttpObserver<List<DayReleaseAnalysisEntity>>() {
                override fun onSucceed(data: List<DayReleaseAnalysisEntity>?) {
                    // The headline amount comes from the 实收金额 item of the same list that feeds the
                    // income pie; without that item it reads 0.00.
                    tv_order_amount.text = "¥" + (data?.firstOrNull {
                        it.name == "实收金额"
                    }?.value ?: "0.00")
                    // A null or empty list only changes the no-data text; a pie drawn by an
                    // earlier load keeps its old slices.
                    if (data.isNullOrEmpty()) {
                        line_chart_income.setNoDataText("暂无数据")
                    } else {
                        setPieChartData(data, line_chart_income)
                    }
                }

            })
    }

    /*日放行分析数据*/
    private fun getDayReleaseAnalysisData() {
        ParkService.getDayReleaseAnalysisData(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy<List<DayReleaseAnalysisEntity>>())
            .subscribe(object : HttpObserver<List<DayReleaseAnalysisEntity>>() {
                override fun onSucceed(data: List<DayReleaseAnalysisEntity>?) {
                    if (data.isNullOrEmpty()) {
                        line_chart_release.setNoDataText("暂无数据")
                    } else {
                        setPieChartData(data, line_chart_release)
                    }
                }

            })
    }

    /*当日车辆流量统计*/
    private fun getDayAnalysisFlowData() {
        ParkService.getDayAnalysisFlowData(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy<DayAnalysisFlowEntity>())
            .subscribe(object : HttpObserver<DayAnalysisFlowEntity>() {
                override fun onSucceed(data: DayAnalysisFlowEntity?) {
                    // The chart is skipped only when both hoursList and inTotalList are empty;
                    // outTotalList is not checked, so exit points alone never trigger a draw.
                    if (data?.hoursList.isNullOrEmpty() && data?.inTotalList.isNullOrEmpty()) {
                        line_chart.setNoDataText("暂无数据")
                    } else {
                        setLineChartData(
                            data?.hoursList,
                            data?.inTotalList,
                            data?.outTotalList
                        )
                    }
                }

            })
    }

    // Sums every value, then adds one slice per nonzero item holding its share of the total.
    // Example: values 30, 10 and 0 give total 40 and slices 0.75 and 0.25, and the zero item is
    // dropped. Because initPieView enables percent values, the chart rescales these to 75 % and 25
    // %. When every value is zero, no slice is added except a single 100 slice labelled 其它.
    private fun setPieChartData(list: List<DayReleaseAnalysisEntity>?, pieView: PieChart) {
        val values = ArrayList<PieEntry>()
        list?.let {
            var total = 0.0
            it.forEach { item ->
                total += NumberUtils.toDouble(item.value)
            }
            // Index order is kept, so slices and their colours follow the order of the server
            // list.
            for (index in 0 until it.size) {
                if (NumberUtils.toDouble(it[index].value) != 0.0) {
                    // If nonzero values cancel out to a zero total, each of them still gets a 0
                    // slice, and the 其它 slice is added as well.
                    val percentValue = if (total == 0.0) 0.0
                    else NumberUtils.toFloat(it[index].value) / total
                    values.add(PieEntry(percentValue.toFloat(), it[index].name))
                }
            }
            if (total == 0.0)
                values.add(PieEntry(100f, "其它"))
        }


        // The label is left empty because the legend lists the entry labels.
        val dataSet = PieDataSet(values, "")

        dataSet.setDrawIcons(false)

        dataSet.sliceSpace = 2f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        // Colours are appended in the same order as values, so the nth colour belongs to the nth
        // slice. Income labels and release labels share colours in pairs, because each pie only
        // ever holds one of the two label sets.
        val colors = ArrayList<Int>()
        for (entry in values) {
            when {
                entry.label == "实收金额" || entry.label == "正常出场" ->
                    colors.add(ContextCompat.getColor(context!!, R.color.color_40))

                entry.label == "未收金额" || entry.label == "收费放行" ->
                    colors.add(ContextCompat.getColor(context!!, R.color.color_f34336))
                entry.label == "折扣金额" || entry.label == "免费放行" ->
                    colors.add(ContextCompat.getColor(context!!, R.color.color_ffCE47))

                entry.label == "欠费放行" ->
                    colors.add(ContextCompat.getColor(context!!, R.color.color_00bbd3))

                else -> colors.add(ContextCompat.getColor(context!!, R.color.color_607d8a))
            }
        }
        dataSet.colors = colors




        // These four settings draw values and labels outside the slices, joined to them by
        // two-part grey leader lines.
        dataSet.valueLinePart1OffsetPercentage = 80f
        dataSet.valueLinePart1Length = 1.3f
        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.valueLinePart2Length = 0.8f
        dataSet.valueLineColor = Color.LTGRAY
        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val pieData = PieData(dataSet)
        // With percent values enabled, the value handed to this formatter is already a percentage,
        // so a 0.75 slice prints as 75 with the suffix.
        pieData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return NumberUtils.toStringDecimal(value) + " %"
            }
        })
        pieData.setValueTextSize(11f)
        pieData.setValueTextColor(Color.BLACK)

        pieView.data = pieData

        // Clears any earlier highlight so that a stale selection is not kept on the new data.
        pieView.highlightValues(null)
        pieView.invalidate()
        pieView.animateY(1400, Easing.EaseInOutQuad)
    }

    // A series point's x coordinate is its list index, so inTotalList, outTotalList and hoursList
    // are only aligned if the server sends them in the same order. Example: hours 8 and 9 with
    // entries 3 and 5 give points (0,3) and (1,5), and x label 1 reads 9.
    private fun setLineChartData(
        dateValues: List<String>?,
        yValues1: List<String>?,
        yValues2: List<String>?
    ) {
        val dateList = ArrayList<String>()
        val lineList = ArrayList<Entry>()
        val lineList2 = ArrayList<Entry>()

        dateValues?.run {
            dateList.addAll(this)
        }
        yValues1?.let {
            for (i in it.indices) {
                lineList.add(Entry(i.toFloat(), NumberUtils.toFloat(it[i])))
            }
        }
        yValues2?.let {
            for (i in it.indices) {
                lineList2.add(Entry(i.toFloat(), NumberUtils.toFloat(it[i])))
            }
        }
        // Both formatters are replaced on every call, so the x formatter always reads the dateList
        // built in this call.
        line_chart.axisLeft.valueFormatter = object :ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
               return NumberUtils.toStringDecimal(value)
            }

        }

        line_chart.xAxis.valueFormatter = object : ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                // Positions outside dateList, such as when a count list is longer than hoursList,
                // show an empty label instead of throwing.
                return if (index < dateList.size && index >= 0) dateList[index]
                else ""
            }

        }


        val lineDataSet: LineDataSet// 创建第 一 条线的LineDataSet对象
        // Entries are drawn in color_40 and exits in color_f34336, matching the line colours used
        // further down.
        lineDataSet = LineDataSet(lineList, "进场数量")
        lineDataSet.circleRadius = 3f//设置小圈大小
        lineDataSet.lineWidth = 1f//设置线条粗细
        lineDataSet.setDrawValues(false)//不显示值
        lineDataSet.setDrawCircleHole(true)
        lineDataSet.setCircleColors(
            ContextCompat.getColor(
                context!!,
                R.color.color_40
            )
        )//设置圆圈颜色
        // Cubic Bézier mode smooths the line between hourly points, so the curve between two hours
        // shows no real values.
        lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER

        lineDataSet.cubicIntensity = 0.2f
        lineDataSet.setDrawFilled(false)//不填充曲线下方区域
        lineDataSet.color = ContextCompat.getColor(context!!, R.color.color_40)
        lineDataSet.isHighlightEnabled = true
        lineDataSet.highlightLineWidth = 1f//点击后高亮线的宽度
        // Highlighting stays enabled, but a transparent colour means a tap draws nothing visible.
        lineDataSet.setHighLightColor(
            ContextCompat.getColor(
                context!!,
                R.color.transparent
            )
        ); // 点击后十字线的显示颜色

        val lineDataSet2: LineDataSet// 创建第二条线的LineDataSet对象
        lineDataSet2 = LineDataSet(lineList2, "出场数量")
        lineDataSet2.circleRadius = 3f//设置小圈大小
        lineDataSet2.lineWidth = 1f//设置线条粗细
        lineDataSet2.setDrawValues(false)//不显示值
        lineDataSet2.setDrawCircleHole(true)
        lineDataSet2.setCircleColors(
            ContextCompat.getColor(
                context!!,
                R.color.color_f34336
            )
        )//设置圆圈颜色

        lineDataSet2.mode = LineDataSet.Mode.CUBIC_BEZIER

        lineDataSet2.cubicIntensity = 0.25f
        lineDataSet2.setDrawFilled(false)
        lineDataSet2.color = ContextCompat.getColor(context!!, R.color.color_f34336)
        lineDataSet2.isHighlightEnabled = true
        lineDataSet2.highlightLineWidth = 1f//点击后高亮线的宽度
        lineDataSet2.setHighLightColor(
            ContextCompat.getColor(
                context!!,
                R.color.transparent
            )
        ); // 点击后十字线的显示颜色
        //将所有线LineDataSet对象放入类LineData总管理
        val data = LineData(lineDataSet, lineDataSet2)
        // Assigning the data replaces both series entirely, so reloading never stacks old lines.
        line_chart.data = data
        line_chart.invalidate()
    }

    private fun initPieView(pieView: PieChart) {
        pieView.setNoDataText("暂无数据")
        // This is what turns the fractional slices from setPieChartData into 0–100 values before
        // they reach the formatter.
        pieView.setUsePercentValues(true)
        val description = pieView.description
        description.isEnabled = false


        pieView.setExtraOffsets(20f, 10f, 20f, 10f)

        pieView.dragDecelerationFrictionCoef = 0.95f


        pieView.isDrawHoleEnabled = true
        pieView.setHoleColor(Color.WHITE)

        pieView.setTransparentCircleColor(Color.WHITE)
        pieView.setTransparentCircleAlpha(110)

        // A zero hole radius and a zero transparent-circle radius draw a solid pie, so the hole
        // colour and circle settings above have no visible effect.
        pieView.holeRadius = 0f
        pieView.transparentCircleRadius = 0f


        pieView.setDrawCenterText(false)

        pieView.rotationAngle = 0f

        // Rotation and tap highlighting are both off, so the slices stay still and cannot be
        // selected.
        pieView.isRotationEnabled = false
        pieView.isHighlightPerTapEnabled = false




        // This animation runs before any data is set; setPieChartData animates the slices again.
        pieView.animateY(1400, Easing.EaseInOutQuad)

        // The legend sits top-right in a vertical column outside the pie, which is why the extra
        // left and right offsets are set above.
        val l = pieView.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.textSize = 12f
        l.setDrawInside(false)
        l.xEntrySpace = 7f
        l.yEntrySpace = 0f
        l.yOffset = 0f

        pieView.setDrawEntryLabels(true)
        pieView.setEntryLabelColor(Color.BLACK)
        pieView.setEntryLabelTextSize(12f)
    }


    // Returns true regardless of whether the four requests have returned.
    override fun isLoadComplete(): Boolean = true
}
