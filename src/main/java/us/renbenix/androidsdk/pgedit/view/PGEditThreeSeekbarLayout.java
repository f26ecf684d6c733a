package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import us.renbenix.androidsdk.pgedit.PGEditTools;

/**
 * A slider bar for an item with up to three values: three names above the one slider pick which
 * value it sets (the chosen name is selected). Its children come from the layout that holds it:
 * the names are first_text, second_text and third_text.
 */
public class PGEditThreeSeekbarLayout extends PGEditSeekbarLayout {

    private static final String[] TEXT_IDS = new String[]{"first_text", "second_text", "third_text"};

    public PGEditThreeSeekbarLayout(Context context) {
        super(context);
    }

    public PGEditThreeSeekbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView getText(int index) {
        return (TextView) findViewById(PGEditTools.getId(getContext(), TEXT_IDS[index]));
    }

    public void setTextName(String first, String second, String third) {
        String[] names = new String[]{first, second, third};
        for (int i = 0; i < TEXT_IDS.length; i++) {
            getText(i).setText(names[i]);
            getText(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each name gets the listener and its tag, which tells the listener which value it is.
     */
    public void setTextClickListener(View.OnClickListener listener, String firstTag, String secondTag, String thirdTag) {
        String[] tags = new String[]{firstTag, secondTag, thirdTag};
        for (int i = 0; i < TEXT_IDS.length; i++) {
            getText(i).setTag(tags[i]);
            getText(i).setOnClickListener(listener);
        }
    }

    /**
     * Only the first name shows (an item with one value).
     */
    public void setTextNameForWithoutThinFaceBigEye(String first) {
        getText(0).setText(first);
        getText(0).setVisibility(View.VISIBLE);
        getText(1).setVisibility(View.GONE);
        getText(2).setVisibility(View.GONE);
    }

    public void setTextClickListenerForWithoutThinFaceBigEye(View.OnClickListener listener, String firstTag) {
        getText(0).setTag(firstTag);
        getText(0).setOnClickListener(listener);
    }

    /**
     * Chooses the first value, as a tap on its name does.
     */
    public void selectedFirstText() {
        getText(0).performClick();
    }
}
