// Stand-in of the platform API: the kinds of message.
package kd.bos.form;

public enum MessageTypes {
    Default
}
