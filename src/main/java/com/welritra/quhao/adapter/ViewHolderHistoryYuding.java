/*
 * Holder of widget references for one history row; three fields are public and the rest are
 * package-private, so only code in this package can fill those.
 */
package com.welritra.quhao.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolderHistoryYuding {
	  LinearLayout cbLayout;
	  TextView merchantName;
	  public Button commentBtn;
	  TextView address;
	  TextView diancai;
	  TextView shijian;
	  TextView yudingNumber;
	  TextView status;
	  TextView renshu;
	  public CheckBox cb;
	  public Button isComment;
}
