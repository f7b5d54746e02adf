package com.welritra.quhao.host;

import java.io.*;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import android.content.Intent;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.ServerTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.SCREEN)
public class ExperimentTest extends ServerTest {
	@Test
	public void run() throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream("/tmp/h13-exp.txt"), true, "UTF-8"); 
		out.println("time " + System.currentTimeMillis() + " real? " + new java.util.Date());
		Phone phone = new Phone(out);
		Intent intent = new Intent(QHClientApplication.getInstance(), Class.forName("com.welritra.quhao.activity.MerchantDetailActivity"));
		intent.putExtra("merchantId", "200003");
		Method open = Phone.class.getDeclaredMethod("open", Intent.class, int.class, Class.forName("com.welritra.quhao.host.Phone$Screen"));
		open.setAccessible(true);
		open.invoke(phone, intent, -1, null);
		phone.settle();
		out.println("time " + System.currentTimeMillis());
		phone.run(new BufferedReader(new StringReader(System.getProperty("h13.cmds", "screen").replace(";", "\n"))));
		out.println("time " + System.currentTimeMillis());
	}
}
