// Stands in for Firebase datatransport SynchronizationGuard: only a type here.
package guards;

public interface TaskGuard {
}
