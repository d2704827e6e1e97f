// Stand-in of the platform API: the buttons of a confirm.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
