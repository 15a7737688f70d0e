package com.michael.cpcc.activity;

import com.michael.cpcc.R;

import org.androidannotations.annotations.EActivity;

/**
 * 我的履职 as a whole: the feedback form of LvzhiFeedbackActivity opened without a record, so the
 * feedback is sent with an empty resumptionid.
 */
@EActivity(R.layout.activity_lvzhi_feedback)
public class LvzhiFeedback2Activity extends LvzhiFeedbackActivity {
}
