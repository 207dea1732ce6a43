/*
 * An r0 with no d1_2 (b returns null) whose activity is fixed by m; toString shows Empty{Active}
 * when m is true and Empty{New} otherwise.
 */
package app.eventloop;

public final class i0_2 implements r0 {
    public final boolean m;

    public i0_2(boolean m) {
        this.m = m;
    }

    @Override
    public final d1_2 b() {
        return null;
    }

    @Override
    public final boolean isActive() {
        return this.m;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Empty{");
        sb.append(this.m ? "Active" : "New");
        sb.append('}');
        return sb.toString();
    }
}
