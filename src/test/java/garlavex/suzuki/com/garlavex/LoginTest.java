/*
 * Drives the login fragment inside MainActivity_ under Robolectric. It covers input checks, a
 * failed and a successful login, the profile shown afterwards, the favorite, thread and reply
 * lists opened from it, and logout. open() builds a fresh activity, which shows that the session
 * survives a restart and that logout clears it. Results that arrive later are awaited through
 * StandIn.idleUntil and StandIn.waitForToast.
 */
package garlavex.suzuki.com.garlavex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garlavex.suzuki.com.constants.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    MainActivity_ activity;
    LoginFragment login;
    TitleListFragment titles;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        open();
    }

    /**
     * Each call builds a new activity and fetches both fragments again, so the fields always point
     * at the current instance.
     */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        login = (LoginFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_login);
        titles = (TitleListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_titles);
    }

    private void tryLogin(String name, String password) {
        login.inputUsername.setText(name);
        login.inputPassword.setText(password);
        login.btnLogin.performClick();
    }

    private void openList(View entry, final String title) {
        entry.performClick();
        // Waits for both the action bar title and a non-empty adapter, since the title can change
        // before the rows arrive.
        StandIn.idleUntil(title, () -> title.equals(activity.getActionBar().getTitle()) && titles.adapter.getCount() > 0);
    }

    @Test
    public void loginProfileListsAndLogout() throws Exception {
        StandIn.idleUntil("login form", () -> login.layoutLogin.getVisibility() == View.VISIBLE);
        // Asking for favorites while logged out gives the log-in-first toast straight away.
        login.btnFavorite.performClick();
        assertEquals("请先登录", StandIn.lastToast());
        // An empty name is checked before the password, and an empty password before any request.
        tryLogin("", "secret");
        assertEquals("请输入用户名", StandIn.lastToast());
        tryLogin("tester", "");
        assertEquals("请输入密码", StandIn.lastToast());
        // A wrong password gives the failure toast and leaves the login state false.
        tryLogin("tester", "wrong");
        StandIn.waitForToast("登陆失败,请检查用户名密码");
        assertFalse(Constants.isLogin());

        tryLogin("tester", "secret");
        StandIn.waitForToast("登陆成功");
        StandIn.idleUntil("profile", () -> login.textBaseInfo.getVisibility() == View.VISIBLE);
        assertTrue(Constants.isLogin());
        assertEquals(View.GONE, login.layoutLogin.getVisibility());
        assertEquals(View.VISIBLE, login.avatar.getVisibility());
        String info = login.textBaseInfo.getText().toString();
        // The profile text shows the user name with the avatar label and the thread-link label
        // taken out.
        assertTrue(info, info.contains("用户名: tester") && !info.contains("用户头像") && !info.contains("[我的主题]"));

        // started again, the kept cookie still holds the session
        open();
        StandIn.idleUntil("profile again", () -> login.textBaseInfo.getVisibility() == View.VISIBLE);

        openList(login.btnFavorite, "我的收藏");
        // The favorites list has two entries, the first in plate fid 2.
        assertEquals("耳机试听心得 第1篇", titles.adapter.getItem(0).getTitle());
        assertEquals("2", titles.adapter.getItem(0).getFid());
        assertEquals(2, titles.adapter.getCount());
        openList(login.btnThread, "我的主题");
        assertTrue(titles.adapter.getCount() >= 2);
        assertEquals("tester", titles.adapter.getItem(0).getBy());
        openList(login.btnPost, "我的回复");
        assertTrue(titles.adapter.getCount() >= 2);
        // In replies, by begins with the plate name and two spaces, the same join that
        // HtmlParserTest checks.
        assertTrue(titles.adapter.getItem(0).getBy().startsWith("耳机综合  "));

        // Logout acts at once: the form shows and the state is cleared without waiting.
        login.btnLogout.performClick();
        assertEquals(View.VISIBLE, login.layoutLogin.getVisibility());
        assertFalse(Constants.isLogin());
        // After a fresh start the login form comes back and the profile stays hidden.
        open();
        StandIn.idleUntil("logged out", () -> login.layoutLogin.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.textBaseInfo.getVisibility());
    }

    @Test
    public void userNameGoesInTheForumsCharset() throws Exception {
        StandIn.idleUntil("login form", () -> login.layoutLogin.getVisibility() == View.VISIBLE);
        // A non-ASCII user name must still log in and show up in the profile.
        tryLogin("张三", "zhangsan");
        StandIn.waitForToast("登陆成功");
        StandIn.idleUntil("profile", () -> login.textBaseInfo.getText().toString().contains("用户名: 张三"));
    }
}
