/*
 * Lets a member view and submit feedback on one proposal. On start it shows the title passed in
 * the intent and asks the model for any earlier feedback, which OnMessageResponse loads into the
 * text box and two radio groups. The right button validates the form and sends the text plus the
 * tag of each checked radio button. The reply to that call shows a thank-you dialog that closes
 * the screen, or a failure alert.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ProposalModel;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

// 委员提案反馈
@EActivity(R.layout.activity_proposal_feedback)
public class ProposalFeedbackActivity extends _Activity implements BusinessResponse {

    @ViewById
    TextView feedbackTitle;
    @ViewById
    EditText feedbackText;
    @ViewById
    RadioGroup attitudesGroup;
    @ViewById
    RadioGroup resultGroup;

    ProposalModel model;

    private String proposalId;

    @AfterViews
    void onAfterViews() {
        Intent intent = getIntent();
        feedbackTitle.setText(intent.getStringExtra("title"));
        proposalId = intent.getStringExtra("proposalId");
        model = new ProposalModel(this);
        model.addResponseListener(this);

        model.getFeedback(proposalId);

    }

    @Override
    protected void onRightButtonClicked() {
        String content = feedbackText.getText().toString();
        int attitudesId = attitudesGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked. The checks run attitude,
        // then result, then text, so only the first missing input is reported.
        if (attitudesId == -1) {
            showAlert("请选择对办理态度反馈");
            return;
        }
        int resultId = resultGroup.getCheckedRadioButtonId();
        if (resultId == -1) {
            showAlert("请选择对办理结果反馈");
            return;
        }

        if (StringUtils.isEmpty(content)) {
            showAlert(feedbackText.getHint());
            return;
        }

        UIHelper.hideSoftInputFromWindow(feedbackText);

        // The value sent is the radio button's tag, not its label, so every button in both groups
        // needs a tag in the layout or toString fails.
        String attitudesFeedback = aq.find(attitudesId).getTag().toString();
        String resultFeedback = aq.find(resultId).getTag().toString();
        model.addFeedback(proposalId, content, attitudesFeedback, resultFeedback);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        Map<String, Object> result = getMap(jo);
        if (url.equalsIgnoreCase(API.PROPOSAL_FEEDBACK_DETAIL)) {
            List<Map<String, String>> items = XmlParseUtils.getBody(result);
            if (items.size() > 0) {
                Map<String, String> map = items.get(0);

                feedbackText.setText(map.get("feedbacktext"));
                attitudesGroup.check(getCheckedId(map.get("attitudesfeedback"), "attitudes"));
                resultGroup.check(getCheckedId(map.get("resultfeedback"), "result"));
            }
        } else {
            // Any url other than the feedback detail is treated as the reply to addFeedback.
            if (XmlParseUtils.isSuccess(result)) {
                showAlert("谢谢您的反馈！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activityManager.finishActivity();
                    }
                });
            } else {
                showAlert("反馈失败！");
            }
        }

    }

    /**
     * Turns a stored answer into a radio button id by resource name: "基本满意" with name "attitudes"
     * gives "attitudes2", which is then looked up as an id. Any other answer returns -1, and
     * RadioGroup.check(-1) clears the group.
     */
    private int getCheckedId(String result, String name) {
        if ("满意".equalsIgnoreCase(result)) {
            name += '1';
        } else if ("基本满意".equalsIgnoreCase(result)) {
            name += '2';
        } else if ("不满意".equalsIgnoreCase(result)) {
            name += '3';
        } else {
            return -1;
        }
        return UIHelper.getIdentifier(this, name, "id");
    }

}
