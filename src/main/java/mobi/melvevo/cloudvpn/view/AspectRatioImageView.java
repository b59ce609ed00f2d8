/*
 * An ImageView that, when one side is match_parent and the other wrap_content, computes the
 * wrap_content side from the drawable's intrinsic proportions; all other layout combinations use
 * ImageView's normal measuring.
 */
package mobi.melvevo.cloudvpn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView{

    public AspectRatioImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    // Derives the wrap_content dimension from the match_parent one, keeping the drawable's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The spec's size is taken as the final width whatever its mode.
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Multiplying before dividing keeps integer precision: a 200x100 drawable at width
            // 1080 gives 100*1080/200 = 540.
            int contentHeight = getDrawable().getIntrinsicHeight() * contentWidth / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(contentWidth, contentHeight);
        } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Same ratio with the roles swapped: a 200x100 drawable at height 300 gives
            // 200*300/100 = 600.
            int contentWidth = getDrawable().getIntrinsicWidth() * contentHeight / getDrawable().getIntrinsicHeight();
            setMeasuredDimension(contentWidth, contentHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
