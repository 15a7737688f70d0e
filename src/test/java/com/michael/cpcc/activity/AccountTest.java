/*
 * Drives the profile and password screens as seed users against the StubServer, then checks both
 * the feedback on screen and the rows the server stores. Each step waits on a toast, alert or
 * text, because validation results and saved data come back through server round trips.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;
import com.michael.cpcc.util.MD5;

import java.util.Map;

import org.junit.Test;

/** My information, its editing, and the two password screens. */
public class AccountTest extends ServerTest {

	@Test
	public void myInformationShowsDetailsAndOpensEditing() {
		login("zhangming");
		UserInfoActivity_ info = start(UserInfoActivity_.class);
		// Waits on the work unit, since the details are filled in only after the server reply.
		waitFor(() -> text(info, R.id.user_workUnit).equals("省政协办公厅"));
		assertEquals("张明", text(info, R.id.user_name));
		assertEquals("13800000001", text(info, R.id.user_mobile));

		click(info, R.id.actionbar_btnright);
		assertScreen(UserInfoUpdateActivity_.class, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void editingChecksFieldsSavesAndLocksUntilApproved() {
		login("lihua");
		UserInfoActivity_ info = start(UserInfoActivity_.class);
		waitFor(() -> text(info, R.id.user_post).equals("科员"));
		click(info, R.id.actionbar_btnright);
		UserInfoUpdateActivity_ update = (UserInfoUpdateActivity_) startNext(info);

		// Each rejected save is answered by a toast and leaves the screen open, so the next
		// correction is typed on the same screen.
		type(update, R.id.user_post, "");
		click(update, R.id.actionbar_btnright);
		waitForToast("请输入职务");
		type(update, R.id.user_post, "副处长");
		// 11 characters, one past the length the check allows.
		type(update, R.id.user_mailZip, "31000012345");
		click(update, R.id.actionbar_btnright);
		waitForToast("通讯邮编不能超过10个字");

		type(update, R.id.user_mailZip, "310012");
		click(update, R.id.actionbar_btnright);
		confirmAlert("保存成功");
		assertTrue(update.isFinishing());
		Map<String, String> stored = server.first("users", "id", "2");
		assertEquals("副处长", stored.get("post"));
		// audit 0 on the stored row is what later makes the info screen refuse another edit.
		assertEquals("0", stored.get("audit"));

		// Returns the edit screen's result code, without an intent, so info reloads the saved
		// details.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, shadowOf(update).getResultCode(), null);
		waitFor(() -> text(info, R.id.user_post).equals("副处长"));
		click(info, R.id.actionbar_btnright);
		waitForToast("个人信息正在审批中，不能修改");
	}

	@Test
	public void forgotPasswordSetsANewOneWithTheMobileCode() {
		UserPwdGetActivity_ screen = start(UserPwdGetActivity_.class);
		type(screen, R.id.nameView, "zhangming");
		type(screen, R.id.mobileView, "13900000000");
		click(screen, R.id.btnCode);
		waitForToast("用户名或手机号不正确");

		type(screen, R.id.mobileView, "13800000001");
		click(screen, R.id.btnCode);
		waitForToast("验证码已发送");
		String code = server.first("codes", "mobile", "13800000001").get("code");
		// Picks a code sure to differ from the one sent: when the real code is 000000 it types
		// 111111, and otherwise 000000.
		type(screen, R.id.codeView, code.equals("000000") ? "111111" : "000000");
		type(screen, R.id.pwdView, "654321");
		click(screen, R.id.btnSubmit);
		waitForToast("验证码错误");

		type(screen, R.id.codeView, code);
		click(screen, R.id.btnSubmit);
		confirmAlert("密码重置成功，请重新登录");
		assertTrue(screen.isFinishing());
		// User id 1, the account named at the start, now holds the MD5 of the new password.
		assertEquals(MD5.getInstance().getMD5("654321"), server.first("users", "id", "1").get("password"));
	}

	@Test
	public void changePasswordChecksTheOldOneAndStoresTheNew() {
		login("wangfang1");
		UserPwdUpdateActivity_ screen = start(UserPwdUpdateActivity_.class);
		type(screen, R.id.oldPwdView, "000000");
		click(screen, R.id.actionbar_btnright);
		waitForToast("原密码输入错误");

		type(screen, R.id.oldPwdView, "123456");
		type(screen, R.id.newPwdView, "abcdef");
		type(screen, R.id.confirmPwdView, "abcdeg");
		click(screen, R.id.actionbar_btnright);
		waitForToast("两次输入的新密码不一致");

		type(screen, R.id.confirmPwdView, "abcdef");
		click(screen, R.id.actionbar_btnright);
		confirmAlert("密码修改成功");
		assertEquals(MD5.getInstance().getMD5("abcdef"), server.first("users", "id", "3").get("password"));
		// The logged-in copy in AppContext is updated as well as the server row.
		assertEquals(MD5.getInstance().getMD5("abcdef"), AppContext.getUser().getPassword());
	}
}
