/*
 * Feeds a ListView with saved backups, one row per config bean showing its file name, backup time
 * and readable size. Each time the data set is reported as changed, it tells a
 * ShowBackUpRemListener whether any backup exists. Callers replace the data with setConfigList and
 * then call notifyDataSetChanged, so that both the rows and the listener update.
 */
package com.galvivia.journie.android.backup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.util.List;

/**
 * 恢复ListView适配器
 * @ClassName: RetrieveListAdapter 
 */
public class RetrieveListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<BackUpConfigBean> configList;
	private Activity activity;
	private int layoutId;
	private ShowBackUpRemListener backUpListener;
	
	public RetrieveListAdapter(Activity activity,List<BackUpConfigBean> configList,int layoutId){
		this.activity = activity;
		this.configList = configList;
		this.layoutId = layoutId;
		inflater = LayoutInflater.from(this.activity);
	}
	
	public ShowBackUpRemListener getBackUpListener() {
		return backUpListener;
	}

	public void setBackUpListener(ShowBackUpRemListener backUpListener) {
		this.backUpListener = backUpListener;
	}

	public List<BackUpConfigBean> getConfigList() {
		return configList;
	}

	/**
	 * The first call takes over the caller's list object. Later calls given a different list clear
	 * that same object and copy the new contents into it.
	 */
	public void setConfigList(List<BackUpConfigBean> configList){
		if(this.configList == null){
			this.configList = configList;
		}else if(this.configList != configList){
			this.configList.clear();
			this.configList.addAll(configList);
		}
	}

	@Override
    public int getCount() {
	    return configList.size();
    }

	@Override
	public void notifyDataSetChanged() {
		// Before the normal refresh, tells the listener to hide the reminder when the list is
		// empty, or to show it with the first entry's time as formatted by CalendarUtil. Nothing
		// is reported when no listener is set.
		int  count  = getCount();
		if(count==0&&backUpListener!=null){
			backUpListener.showBackUpDiaryRem(false, null);
		}else if(count>0&&backUpListener!=null){
			// Takes the first entry as the one whose time is shown. The adapter itself does no
			// sorting, so the caller's order decides.
			long backUpTimeTmp  = configList.get(0).getBackupTime();
			String updatedBackUpTime = CalendarUtil.getBackupTime(backUpTimeTmp);
			backUpListener.showBackUpDiaryRem(true, updatedBackUpTime);
		}
		super.notifyDataSetChanged();
	}

	@Override
    public Object getItem(int position) {
		return configList.get(position);
    }

	@Override
    public long getItemId(int position) {
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(layoutId, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvBackupName);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvBackupDate);
		TextView tvSize = (TextView) convertView.findViewById(R.id.tvBackupFileSize);
		
		BackUpConfigBean bucb = configList.get(position);
		String fileName = bucb.getFileName();
		// Rows without a file name fall back to "Backup_" plus the row position, for example
		// "Backup_3".
		if(StringUtils.isEmpty(fileName)){
			fileName = "Backup_"+position;
		}
		tvTitle.setText(fileName);
		long time = bucb.getBackupTime();
		String backupTime = CalendarUtil.getSingleBackupTime(time);
		tvTime.setText(backupTime);
		
		// Sizes are truncated, not rounded: 1536 bytes shows as 1K, 5,000,000 bytes as 4M, and
		// anything under 1024 bytes is shown in bytes.
		long fileSize = bucb.getFileSize();
		long KBSize = fileSize/1024;
		long MBSize = fileSize/1024/1024;
		if(KBSize<1){
			tvSize.setText(fileSize+"B");
		}else{
			if(MBSize<1){
				tvSize.setText(fileSize/1024+"K");
			}else{
				long GBSize = MBSize/1024;
				if(GBSize<1){
					tvSize.setText(MBSize+"M");
				}else{
					tvSize.setText(GBSize+"G");
				}
			}
		}
		
	    return convertView;
    }
}
