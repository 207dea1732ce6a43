// Stand-in for Firebase datatransport's PriorityMapping: a priority's number.
package priorityutil;

import transport.Priority;

public final class PriorityMapping {
    private PriorityMapping() {
    }

    public static int toInt(Priority priority) {
        return priority.ordinal();
    }
}
