// Stand-in of the platform API: how a form is shown.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
