package com.mivorio.dev315366.app310068;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's action provider: its sub menu lists the activities that take the share intent,
 * most used first by the share history, and choosing one starts it and records it in the history
 * file. Targets and history come from ChooserModel.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	private String shareHistoryFileName = "share_history.xml";

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	/** No view of its own: the item shows as a plain action and opens the sub menu. */
	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ChooserModel model = ChooserModel.getInstance(context, shareHistoryFileName);
		PackageManager pm = context.getPackageManager();
		int count = model.getActivityCount();
		for (int i = 0; i < count; i++) {
			ResolveInfo activity = model.getActivity(i);
			subMenu.add(0, i, i, activity.loadLabel(pm)).setIcon(activity.loadIcon(pm))
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent launch = ChooserModel.getInstance(context, shareHistoryFileName)
				.chooseActivity(item.getItemId());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(launch);
		}
		return true;
	}

	public void setShareHistoryFileName(String shareHistoryFile) {
		shareHistoryFileName = shareHistoryFile;
	}

	public void setShareIntent(Intent shareIntent) {
		ChooserModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
	}
}
