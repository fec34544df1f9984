/*
 * Draws an input as a row of underline slots, one per allowed character, with each typed character
 * centered above its slot. Sizes are given in dp and converted to pixels once in init, which also
 * builds the line paint and the background. Clicks first move the cursor to the end of the text,
 * then reach any listener the caller set. Setting a custom selection action mode always throws.
 */
package com.ixviro.customClasses

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ActionMode
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import com.ixviro.R

class CodeEditText: AppCompatEditText{

    private var mLinesPaint: Paint? = null

    private var mSpace = 5f //5dp by default, space between the lines
    /**
     * Replaced in init by mMaxLength, so six slots are drawn.
     */
    private var mNumChars = 8f
    private var mLineSpacing = 8f //8dp by default, height of the text from our lines
    private val mMaxLength = 6
    /**
     * Kept here because the overridden setOnClickListener stores rather than registers, leaving
     * init's cursor listener in place.
     */
    private var mClickListener: View.OnClickListener? = null

    // Line stroke width in pixels
    private var mLineStroke = 2f

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        val multi: Float = context.resources.displayMetrics.density
        mLineStroke *= multi

        // Copies the text paint's settings, then widens the stroke for the slot lines.
        mLinesPaint = Paint(paint).apply {
            strokeWidth = mLineStroke
        }
        mLinesPaint?.color = resources.getColor(R.color.colorWhite)
        background = ResourcesCompat.getDrawable(resources, R.drawable.special_login_et_bg, null)
        mSpace *= multi //convert to pixels for our density
        mLineSpacing *= multi //convert to pixels for our density

        mNumChars = mMaxLength.toFloat()

        //Keep the cursor at the end of the text on click
        super.setOnClickListener {
            setSelection(text!!.length)
            if (mClickListener != null) {
                mClickListener!!.onClick(it)
            }
        }
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        mClickListener = l
    }

    override fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback?) {
        throw RuntimeException("setCustomSelectionActionModeCallback() not supported.")
    }

    override fun onDraw(canvas: Canvas) {
        val availableWidth: Int = width - paddingRight - paddingLeft
        val mCharSize: Float
        // With 300px free, a 10px gap and six slots, each slot is (300-50)/6 ≈ 41.7px; a negative
        // gap makes the gaps equal to the slots, giving 300/11 ≈ 27.3px.
        mCharSize = if (mSpace < 0) {
            availableWidth / (mNumChars * 2 - 1)
        } else {
            (availableWidth - mSpace * (mNumChars - 1)) / mNumChars
        }
        var startX = paddingLeft.toFloat()
        val bottom = height - paddingBottom

        //Text Width
        val text = text
        val textLength = text!!.length
        val textWidths = FloatArray(textLength)
        paint.getTextWidths(text, 0, textLength, textWidths)
        for (i in 0 until mNumChars.toInt()) {
            paint.color = resources.getColor(R.color.colorWhite)
            canvas.drawLine(startX, bottom.toFloat(), startX + mCharSize, bottom.toFloat(), mLinesPaint!!)
            // Slots beyond the text length get only a line; characters past the sixth are not
            // drawn.
            if (getText()!!.length > i) {
                val middle = startX + mCharSize / 2
                canvas.drawText(
                    text, i, i + 1, middle - textWidths[0] / 2, bottom
                        - mLineSpacing, paint
                )
            }
            // Start positions are kept at whole pixels
            if (mSpace < 0) {
                startX = (startX + mCharSize * 2).toInt().toFloat()
            } else {
                // Truncation keeps slot starts whole, e.g. 0+10+41.7 becomes 51.
                startX = (startX + (mSpace + mCharSize)).toInt().toFloat()
            }
        }
    }
}
