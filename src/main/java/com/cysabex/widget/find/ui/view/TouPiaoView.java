/*
 * Builds a form of editable vote options: a vertical container of option rows, a 1 px divider, and
 * an inflated add-option row below them. The form starts with two rows and keeps between 2 and 15
 * through its buttons. Each row stores its EditText as its view tag, so getContent and setContent
 * reach the text without a lookup. Adding or removing a row refreshes which rows show delete
 * buttons and which show a bottom divider.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.TouPiaoBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

public class TouPiaoView extends LinearLayout {
    private Context mContext;
    /**
     * Rows in screen order, kept in step with the children of mContentContainer.
     */
    private ArrayList<View> optionItems;
    private View addOptionView;
    /**
     * Upper bound checked by the add-option click.
     */
    private int MAX_OPTIONS = 15;
    private LinearLayout mContentContainer;

    public TouPiaoView(Context context) {
        super(context);
        init(context);
    }

    public TouPiaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        mContentContainer = new LinearLayout(mContext);
        mContentContainer.setOrientation(VERTICAL);
        addView(mContentContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView line = new TextView(mContext);
        line.setBackgroundColor(Color.parseColor("#dddddd"));
        addView(line, LayoutParams.MATCH_PARENT, 1);
        // Inflating with this view as root attaches the layout after the container and divider, so
        // the add-option row sits below the options.
        View view = View.inflate(mContext, UiTool.getResId("layout", "find_fatie_toupiao_view"), this);
        addOptionView = view.findViewById(UiTool.getResId("id", "rl_add_option"));
        addOption();
        addOption();
        setClickListener();
    }

    private void addOption() {
        if (optionItems == null) {
            optionItems = new ArrayList<>();
        }
        final View itemView = View.inflate(mContext, UiTool.getResId("layout", "find_fatie_toupiao_item"), null);
        View viewDelete = itemView.findViewById(UiTool.getResId("id", "rl_delete"));
        EditText etContent = (EditText) itemView.findViewById(UiTool.getResId("id", "et_content"));
        itemView.setTag(etContent);

        optionItems.add(itemView);
        mContentContainer.addView(itemView, LayoutParams.MATCH_PARENT, UiTool.dpToPx(mContext, 48));
        // A new row shows its delete button only from the third row on; updateDeleteIconState then
        // updates the earlier rows.
        viewDelete.setVisibility(optionItems.size() > 2 ? View.VISIBLE : View.GONE);
        updateDeleteIconState();
        updateLineDividerState();
        viewDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is refused at two rows so that at least two options remain.
                if (optionItems.size() < 3) {
                    UiTool.DisplayToast(mContext, "最少2个选项");
                } else {
                    mContentContainer.removeView(itemView);
                    optionItems.remove(itemView);
                    updateDeleteIconState();
                    updateLineDividerState();
                }
            }
        });
        // Each option is limited to 20 characters.
        InputFilter[] filters0 = {new InputFilter.LengthFilter(20)};
        etContent.setFilters(filters0);
    }

    /**
     * Only the 2/3 boundary needs work: at three rows the first two get their delete buttons back
     * (the third set its own), and at two rows all are hidden. Other sizes leave each row as it
     * was.
     */
    private void updateDeleteIconState() {
        int size = optionItems.size();
        if (size == 3) {
            for (int i = 0; i < size - 1; i++) {
                View viewDelete = optionItems.get(i).findViewById(UiTool.getResId("id", "rl_delete"));
                viewDelete.setVisibility(View.VISIBLE);
            }
        } else if (size == 2) {
            for (int i = 0; i < size; i++) {
                View viewDelete = optionItems.get(i).findViewById(UiTool.getResId("id", "rl_delete"));
                viewDelete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the divider under the last row and shows it under the row before, which may have been
     * the last row until now.
     */
    private void updateLineDividerState() {
        if (optionItems.size() >= 2) {
            View viewLast = optionItems.get(optionItems.size() - 1).findViewById(UiTool.getResId("id", "tv_line_divider"));
            viewLast.setVisibility(View.GONE);
            View viewLastBefore = optionItems.get(optionItems.size() - 2).findViewById(UiTool.getResId("id", "tv_line_divider"));
            viewLastBefore.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListener() {
        addOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionItems.size() < MAX_OPTIONS) {
                    addOption();
                } else {
                    UiTool.DisplayToast(mContext, "最多15个选项");
                }
            }
        });
    }

    /**
     * Rows whose text passes StringTool.isNotNull are returned trimmed and numbered from 1 in
     * order, so a skipped row leaves no gap: if the second of three rows is rejected, the others
     * get ids 1 and 2.
     */
    public ArrayList<TouPiaoBean.OptionBean> getContent() {
        int size = optionItems.size();
        ArrayList<TouPiaoBean.OptionBean> options = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            EditText etContent = (EditText) optionItems.get(i).getTag();
            String content = etContent.getText().toString();
            if (StringTool.isNotNull(content)) {
                TouPiaoBean.OptionBean opbean = new TouPiaoBean.OptionBean();
                opbean.optionId = options.size() + 1;
                opbean.description = content.trim();
                options.add(opbean);
            }
        }
        return options;
    }

    /**
     * Fills rows in order and adds rows when there are more options than rows; any rows beyond the
     * options keep their text. Null or empty input changes nothing.
     */
    public void setContent(ArrayList<TouPiaoBean.OptionBean> options) {
        if(options == null||options.isEmpty()){
            return;
        }
        int size = options.size();
        int itemSize = optionItems.size();
        for (int i = 0; i < size; i++) {
            if(i>=itemSize){
                addOption();
            }
            EditText etContent = (EditText) optionItems.get(i).getTag();
            etContent.setText(options.get(i).description);
        }
    }
}
