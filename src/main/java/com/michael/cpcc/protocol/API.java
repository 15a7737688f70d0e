/*
 * Holds the web service's method names and reply codes as constants, plus the changeable host, and
 * manages the PDF cache under the app's files directory. Models pass these names to sendRequest. A
 * constant's value is the service's method name, so changing a value changes which method is
 * called.
 */
package com.michael.cpcc.protocol;

import com.michael.cpcc.AppContext;

import java.io.File;

/**
 * The web service: HOST comes from the server setting (R.string.server_host), and each method
 * constant is the name of the method the service answers.
 */
public class API {

	/**
	 * Not final, so it can be set from the server setting; it starts empty.
	 */
	public static String HOST = "";

	/** head.code of a reply: success or failure */
	public static final String CODE_SUCCESS = "0";
	/**
	 * Compared as strings against head.code, not as numbers.
	 */
	public static final String CODE_FAILURE = "1";

	/** where a downloaded update package is kept */
	public static String PATH_APK = "";

	/**
	 * The constants are grouped by feature prefix and sorted by name within each group.
	 */
	public static final String AGENT_CURRENT = "agentCurrent";

	public static final String CHAT_JOIN = "chatJoin";
	public static final String CHAT_RECEIVE = "chatReceive";
	public static final String CHAT_SEND = "chatSend";

	public static final String COLLECT_ADD = "collectAdd";

	/**
	 * Contacts methods used by ContactsModel.
	 */
	public static final String CONTACTS_ALL = "contactsAll";
	public static final String CONTACTS_DEPT = "contactsDept";
	public static final String CONTACTS_DEPT_USERS = "contactsDeptUsers";
	public static final String CONTACTS_GROUPS = "contactsGroups";
	public static final String CONTACTS_GROUPS_DELETE = "contactsGroupsDelete";
	public static final String CONTACTS_GROUP_ADD = "contactsGroupAdd";
	public static final String CONTACTS_GROUP_USERS = "contactsGroupUsers";
	public static final String CONTACTS_GROUP_USERS_ADD = "contactsGroupUsersAdd";
	public static final String CONTACTS_GROUP_USERS_DELETE = "contactsGroupUsersDelete";
	public static final String CONTACTS_INFO = "contactsInfo";

	public static final String DYNAMIC_DETAIL = "dynamicDetail";
	public static final String DYNAMIC_LIST = "dynamicList";

	public static final String FAVORITE_LIST = "favoriteList";

	public static final String FILE_CATEGORY = "fileCategory";
	public static final String FILE_COLLECT_ADD = "fileCollectAdd";
	public static final String FILE_COLLECT_CANCEL = "fileCollectCancel";
	public static final String FILE_COMMENT_ADD = "fileCommentAdd";
	public static final String FILE_COMMENT_LIST = "fileCommentList";
	public static final String FILE_DETAIL = "fileDetail";
	public static final String FILE_LIST = "fileList";
	public static final String FILE_RECOMMEND = "fileRecommend";

	public static final String HOME_COUNT = "homeCount";
	public static final String HOME_IMAGE = "homeImage";
	public static final String HOME_NEWS = "homeNews";

	/**
	 * Consultation and survey methods used by IdeaModel.
	 */
	public static final String IDEA_APPLY_DETAIL = "ideaApplyDetail";
	public static final String IDEA_APPLY_LIST = "ideaApplyList";
	public static final String IDEA_DETAIL = "ideaDetail";
	public static final String IDEA_LIST = "ideaList";
	public static final String IDEA_SURVEY_LIST = "ideaSurveyList";

	public static final String LVZHI_CLUE_DETAIL = "lvzhiClueDetail";
	public static final String LVZHI_CLUE_LIST = "lvzhiClueList";
	/**
	 * LvzhiModel sends the credit, detail, feedback, my-list and sub methods.
	 */
	public static final String LVZHI_CREDIT_LIST = "lvzhiCreditList";
	public static final String LVZHI_DETAIL = "lvzhiDetail";
	public static final String LVZHI_FEEDBACK = "lvzhiFeedback";
	public static final String LVZHI_MY_LIST = "lvzhiMyList";
	public static final String LVZHI_SUB = "lvzhiSub";

	public static final String NEWS_MESSAGE = "newsMessage";
	public static final String NEWS_MESSAGE_DELETE = "newsMessageDelete";
	public static final String NEWS_MESSAGE_DETAIL = "newsMessageDetail";
	public static final String NEWS_MESSAGE_LVZHI = "newsMessageLvzhi";
	public static final String NEWS_MESSAGE_READ = "newsMessageRead";
	public static final String NEWS_REMINDER = "newsReminder";
	public static final String NEWS_UNREADCOUNT = "newsUnreadcount";

	public static final String NOTICE_DETAIL = "noticeDetail";
	public static final String NOTICE_LIST = "noticeList";
	public static final String NOTICE_SIGN = "noticeSign";

	public static final String OPINION_ADD = "opinionAdd";
	public static final String OPINION_DETAIL1 = "opinionDetail1";
	/**
	 * In the numbered detail names the underscore is dropped, so OPINION_DETAIL2_1 is
	 * "opinionDetail21".
	 */
	public static final String OPINION_DETAIL2_1 = "opinionDetail21";
	public static final String OPINION_DETAIL2_2 = "opinionDetail22";
	public static final String OPINION_DETAIL2_3 = "opinionDetail23";
	public static final String OPINION_DETAIL3 = "opinionDetail3";
	public static final String OPINION_LIST = "opinionList";
	public static final String OPINION_MESSAGE_DETAIL = "opinionMessageDetail";
	public static final String OPINION_MESSAGE_LIST = "opinionMessageList";
	public static final String OPINION_STATISTIC = "opinionStatistic";

	public static final String PROPOSAL_ADD = "proposalAdd";
	public static final String PROPOSAL_DETAIL1 = "proposalDetail1";
	public static final String PROPOSAL_DETAIL2 = "proposalDetail2";
	public static final String PROPOSAL_DETAIL3 = "proposalDetail3";
	public static final String PROPOSAL_FEEDBACK_DETAIL = "proposalFeedbackDetail";
	public static final String PROPOSAL_FEEDBACK_LIST = "proposalFeedbackList";
	public static final String PROPOSAL_FEEDBACK_SUBMIT = "proposalFeedbackSubmit";
	public static final String PROPOSAL_LIST = "proposalList";
	public static final String PROPOSAL_LIST_FUYI = "proposalListFuyi";
	public static final String PROPOSAL_LIST_LINGXIAN = "proposalListLingxian";
	public static final String PROPOSAL_LIST_PERSON = "proposalListPerson";
	public static final String PROPOSAL_PERIOD = "proposalPeriod";
	public static final String PROPOSAL_PERIOD_THREE = "proposalPeriodThree";
	public static final String PROPOSAL_STATISTIC_COLUMN = "proposalStatisticColumn";
	public static final String PROPOSAL_STATISTIC_DETAIL = "proposalStatisticDetail";
	public static final String PROPOSAL_STATISTIC_TYPE = "proposalStatisticType";
	public static final String PROPOSAL_WEIYUAN_ID = "proposalWeiyuanId";

	public static final String SYSTEM_VERSION = "systemVersion";

	/**
	 * Circle methods used by ThemeModel.
	 */
	public static final String THEME_BBS = "themeBbs";
	public static final String THEME_BBS_ADD = "themeBbsAdd";
	public static final String THEME_COMMENTS = "themeComments";
	public static final String THEME_COMMENTS_ADD = "themeCommentsAdd";
	public static final String THEME_DETAIL = "themeDetail";
	public static final String THEME_LIST = "themeList";
	public static final String THEME_ZAN = "themeZan";

	public static final String USER_CHECK_MOBILE = "userCheckMobile";
	public static final String USER_CODE = "userCode";
	public static final String USER_INFO = "userInfo";
	public static final String USER_INFO_UPDATE = "userInfoUpdate";
	public static final String USER_LOGIN = "userLogin";
	public static final String USER_PWD_RESET = "userPwdReset";

	/**
	 * Creates the folder on every call, so it exists before a file is written or listed.
	 */
	private static File getPdfDir() {
		File dir = new File(AppContext.getInstance().getFilesDir(), "pdf");
		// The result is not checked. mkdirs also returns false when the folder already exists.
		dir.mkdirs();
		return dir;
	}

	/** the cached file of PDF id */
	public static File getPdfFile(String id) {
		// Named by id, so id 42 maps to pdf/42.pdf under the files directory. The file may not
		// exist yet.
		return new File(getPdfDir(), id + ".pdf");
	}

	public static void DeletePdfFiles() {
		// listFiles gives null when the folder cannot be read, and the loop condition covers that
		// case.
		File[] files = getPdfDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Deletes only the top-level entries. A subfolder that is not empty stays in place.
			files[i].delete();
		}
	}
}
