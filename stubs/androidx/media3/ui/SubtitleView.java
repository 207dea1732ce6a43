// Stand-in for media3's SubtitleView: shows the text and bitmap cues it is given, one line or image each.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.text.Cue;

import java.util.List;

public final class SubtitleView extends FrameLayout {
    private final LinearLayout lines;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        lines.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(lines, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setCues(List<Cue> cues) {
        lines.removeAllViews();
        // A null list throws here, unlike media3, which treats it as empty; cue positions, sizes
        // and styles are ignored.
        for (Cue cue : cues) {
            if (cue.bitmap != null) {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(cue.bitmap);
                lines.addView(image);
            } else if (cue.text != null) {
                TextView line = new TextView(getContext());
                line.setText(cue.text);
                line.setTextColor(Color.WHITE);
                line.setGravity(Gravity.CENTER);
                lines.addView(line);
            }
        }
    }
}
