// Stand-in of the platform API: the parameter of a report query.
package kd.bos.entity.report;

public class ReportQueryParam {
}
