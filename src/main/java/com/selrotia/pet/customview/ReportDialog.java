/*
 * Shows a report dialog whose list holds the given reasons; tapping a reason posts it, with the
 * reported item's id, to reportUrl, shows a success toast and dismisses the dialog. The
 * constructor only stores its inputs, and show() builds and opens the dialog. The dialog and the
 * views are created in show(), so onClick and onDismiss depend on show() having run first. The
 * cancel button, a tap outside the dialog and a successful report all end in a dismissal, which
 * reaches onDismiss and, when a listener is set, its onDismissed callback.
 */
package com.selrotia.pet.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.adapter.ReportAdapter;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportDialog implements DialogInterface.OnDismissListener, View.OnClickListener
{
    private Context context;
    private String title;
    private String hint;
    private TextView titleView;
    private TextView hintView;
    private Button cancelButton;
    private Dialog dialog;
    private ReportDialogListener listener;
    /**
     * Each reason is one row in the list, and the tapped row's string is sent as the "reason"
     * parameter.
     */
    ArrayList<String> reasons;
    /**
     * Sent as the value of whichever id parameter reportUrl selects.
     */
    int reportId;
    /**
     * Its suffix decides which id parameter name goes with the report.
     */
    String reportUrl;

    /**
     * onDismissed is called from onDismiss whenever the listener field is non-null.
     */
    public interface ReportDialogListener
    {
        void onReported();
        void onDismissed();
    }

    public ReportDialog(Context context,ArrayList<String>reasons,int reportId,String reportUrl)
    {
        this.context = context;
        this.title = title;
        this.reasons = reasons;
        this.reportId = reportId;
        this.reportUrl = reportUrl;
    }

    /**
     * Builds a fresh Dialog on each call and stores it in the field that onClick and onDismiss
     * use, then returns it so the caller can hold or dismiss it.
     */
    public Dialog show()
    {
        dialog = new Dialog(context, R.style.loading_dialog_custom);

        // A touch outside the dialog dismisses it, and that dismissal also goes through onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setContentView(R.layout.report_dialog);

        titleView = (TextView)dialog.findViewById(R.id.dialog_title);
        RecyclerView mListView = (RecyclerView)dialog.findViewById(R.id.dialog_list);


        mListView.setAdapter(new ReportAdapter(reasons));
        mListView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(manager);
        // ItemClickTouchListener reports taps on a row, and the position indexes into reasons.
        mListView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DebugLog.log("position is " + position);
                // Skips positions past the end of the list, so reasons.get cannot fail on a high
                // index.
                if (reasons.size() > position)
                {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The parameter name follows the URL suffix: with the first suffix and
                    // reportId 42, pet_album_id=42 and the reason are sent. A URL matching neither
                    // suffix sends only the reason.
                    if(reportUrl.endsWith("/v1/fnpetalbumreportadd"))
                    {
                        params.put("pet_album_id", ""+reportId);
                    }
                    else if(reportUrl.endsWith("/v1/fnpetalbumgraffitoreportadd"))
                    {
                        params.put("pet_album_graffito_id", ""+reportId);
                    }
                    params.put("reason", reasons.get(position));
                    // The toast below does not check any result of this call.
                    AppUtil.postWithParams(context, reportUrl, params);

                    // Only dialogs that show() has created are toasted and dismissed.
                    if (dialog != null)
                    {
                        ToastUtil.show(context, "举报成功");
                        dialog.dismiss();
                    }

                }
            }
        }));

        cancelButton = (Button)dialog.findViewById(R.id.cancle_btn);
        cancelButton.setOnClickListener(this);

        dialog.show();

        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the cancel button has this class as its click listener, so this is the only
            // case.
            case R.id.cancle_btn:
                dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        dialog.dismiss();

        if(listener!=null)
        {
            listener.onDismissed();
        }
    }
}
