/*
 * Maps a column id (catid) to a fixed list of sub-types, each a typeid with a display name, held
 * in a static table built once when the class loads. A caller builds the dialog with a Context and
 * a catid, may register an OnChoseListener, then calls show(), which lists that catid's names in
 * an AlertDialog and hands the tapped name and its typeid to the listener. getLabel reads the same
 * table without any dialog, turning a stored catid and typeid back into a name.
 */
package cn.gov.dalsaza.volunteer.view.selectcattype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目类型选择弹出框
 */
public class SelectTypeidDialog{
	/**
	 * Callback for the row picked in show(): label is the name that was shown and value is its
	 * typeid.
	 */
	public interface OnChoseListener{
	     public void onChose(String label, int value);
	}
	private int catid;
	private Context context;
	private OnChoseListener mOnChoseListener;
	
	/**
	 * Keyed by catid, and each value is an ordered list of maps holding an Integer under "typeid"
	 * and a String under "name". The list order is the row order in the dialog. The table is
	 * shared by all instances, and outside the static block it is only read.
	 */
	private static Map<Integer, List<Map<String, Object>>> dataMap = new HashMap<Integer, List<Map<String, Object>>>();
	static {
		// Each entry fills its list and maps inline through anonymous subclasses with initializer
		// blocks. For example, catid 16 gets two rows: typeid 55, then typeid 56.
		dataMap.put(15, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 54);put("name", "闪扫闪宣”清洁家园");}});}});
		dataMap.put(16, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 55);put("name", "夜夜保平安");}});add(new HashMap<String, Object>(){{put("typeid", 56);put("name", "警钟长鸣”安全宣教");}});}});
		dataMap.put(17, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 57);put("name", "红十字救护");}});add(new HashMap<String, Object>(){{put("typeid", 58);put("name", "维修达人");}});add(new HashMap<String, Object>(){{put("typeid", 59);put("name", "健康义诊");}});add(new HashMap<String, Object>(){{put("typeid", 60);put("name", "法律援助");}});}});
		dataMap.put(18, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 61);put("name", "传递爱”公益摄影");}});add(new HashMap<String, Object>(){{put("typeid", 62);put("name", "亲情在线");}});}});
		dataMap.put(19, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 63);put("name", "大手牵小手”爱心教学");}});}});
		dataMap.put(20, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 65);put("name", "随手一指");}});add(new HashMap<String, Object>(){{put("typeid", 66);put("name", "随手一扶");}});add(new HashMap<String, Object>(){{put("typeid", 67);put("name", "随手一劝");}});add(new HashMap<String, Object>(){{put("typeid", 68);put("name", "随行一护");}});add(new HashMap<String, Object>(){{put("typeid", 69);put("name", "随行一让");}});add(new HashMap<String, Object>(){{put("typeid", 70);put("name", "随手一摁");}});add(new HashMap<String, Object>(){{put("typeid", 71);put("name", "文明养狗");}});}});
		dataMap.put(21, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 72);put("name", "随手一捡");}});add(new HashMap<String, Object>(){{put("typeid", 73);put("name", "随手一关");}});add(new HashMap<String, Object>(){{put("typeid", 74);put("name", "随手一收");}});add(new HashMap<String, Object>(){{put("typeid", 75);put("name", "随行一揭");}});add(new HashMap<String, Object>(){{put("typeid", 76);put("name", "随行一改");}});add(new HashMap<String, Object>(){{put("typeid", 77);put("name", "随手一分");}});add(new HashMap<String, Object>(){{put("typeid", 78);put("name", "光盘行动");}});}});
		dataMap.put(22, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 79);put("name", "随手一拍");}});add(new HashMap<String, Object>(){{put("typeid", 80);put("name", "随地急救");}});}});
		dataMap.put(23, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 81);put("name", "随心一聊");}});add(new HashMap<String, Object>(){{put("typeid", 82);put("name", "随手一帮");}});}});
		dataMap.put(24, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 83);put("name", "随手一捐");}});}});
		dataMap.put(25, new ArrayList<Map<String, Object>>(){{add(new HashMap<String, Object>(){{put("typeid", 84);put("name", "随路一搭");}});}});
    	
	}
	
	
	/**
	 * Only stores its arguments, and nothing is looked up until show().
	 */
	public SelectTypeidDialog(Context context, int catid){
		this.context = context;
		this.catid = catid;
	}
	public void show() {
		List<Map<String, Object>> list = dataMap.get(catid);
		// The two arrays are filled in step so that index i in names and in typeidArray describes
		// the same entry. The click handler relies on this pairing.
		final String[] names=new String[list.size()];
		final int[] typeidArray = new int[list.size()];
		// i walks both arrays together. For catid 17 the loop fills names[0..3], and typeidArray
		// becomes 57, 58, 59, 60.
		int i=0;
		for (Map<String, Object> map : list) {
			names[i] = (String) map.get("name");
			// The cast relies on every "typeid" value in the static table being an Integer, which
			// each entry above provides.
			typeidArray[i] = (Integer) map.get("typeid");
			i++;
		}
		
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("请选择栏目");
		builder.setItems(names, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The field is read at tap time, not when show() runs, so a listener set after
				// show() still receives the choice.
				if(mOnChoseListener!=null){
					// which is the tapped row's index, and it also indexes typeidArray. Tapping
					// the second row for catid 20 passes typeid 66.
					mOnChoseListener.onChose(names[which],typeidArray[which]);
				}
				// Runs whether or not a listener is set.
				dialog.dismiss();
			}
		});
		builder.show();
	}
	public void setOnChoseListener(OnChoseListener listener){
	    this.mOnChoseListener = listener;
	}
	/**
	 * Searches the catid's list in order and returns the first matching name. It returns an empty
	 * string when the catid has no list or no entry has that typeid. For example, getLabel(21, 78)
	 * matches the seventh row, while getLabel(15, 55) finds nothing because 55 belongs to catid
	 * 16.
	 */
	public static String getLabel(int catid, int typeid) {
		List<Map<String, Object>> list = dataMap.get(catid);
		if(list != null){
			for (Map<String, Object> map : list) {
				// The Integer is unboxed before ==, so values are compared, not references.
				if((Integer)map.get("typeid") == typeid) {
					return (String) map.get("name");
				}
			}
		}
		return "";
	}

}
