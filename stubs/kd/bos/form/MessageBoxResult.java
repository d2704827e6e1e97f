// Stand-in of the platform API: the answer to a confirm.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
