// Stand-in of the platform API: creates data mutexes.
package kd.bos.mutex;

public class MutexFactory {
    public static DataMutex createDataMutex() {
        return new DataMutex();
    }
}
