package d;

/** Stand-in for androidx.activity.result.ActivityResultCallback: e(result) is onActivityResult. */
public interface b_2 {
    void e(Object result);
}
