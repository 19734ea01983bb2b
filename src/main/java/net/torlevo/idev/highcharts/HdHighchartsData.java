/*
 * Title bean for a Highcharts chart. The getxAxisTitle and getyAxisTitle accessors follow the
 * JavaBeans form for a property whose second letter is a capital, so bean introspection maps them
 * to xAxisTitle and yAxisTitle.
 */
package net.torlevo.idev.highcharts;

/**
 * highcharts图表的标题：主标题、x轴标题、y轴标题
 */
public class HdHighchartsData {

    private String title;
    private String xAxisTitle;
    private String yAxisTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getxAxisTitle() {
        return xAxisTitle;
    }

    public void setxAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
    }

    public String getyAxisTitle() {
        return yAxisTitle;
    }

    public void setyAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
    }
}
