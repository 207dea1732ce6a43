// Stands in for Firebase datatransport PriorityMapping: a priority as the number stored for it.
package priorityutil;

import transport.Priority;

public final class PriorityMapping {
    public static int toInt(Priority priority) {
        return priority.ordinal();
    }
}
