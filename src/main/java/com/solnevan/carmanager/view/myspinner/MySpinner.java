/*
 * Builds a full-width dialog at the bottom of the screen holding one to three WheelView columns
 * that show a tree of comomData items, where each item's getdata() children fill the next column.
 * Either constructor stores the data, and the string form first wraps each string in an
 * ArrayToListBean. Then selectAddressDialog inflates the layout, wires the buttons, calls init to
 * create and link the wheels, and shows the dialog at once. Turning wheel one refills the wheels
 * below it, and flagone records wheel one's position for wheel two's handler. Confirm passes the
 * deepest non-empty selection to the registered onResultListener and closes the dialog.
 */
package com.solnevan.carmanager.view.myspinner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevan.carmanager.R;

import java.util.ArrayList;
import java.util.List;

public class MySpinner<T> {
	/**
	 * Top-level items; each item's getdata() supplies the entries of the next column, so this list
	 * is read as a tree up to total levels deep.
	 */
	private List<comomData> mObjects = new ArrayList<comomData>();
	private Context context;
	private WheelView wheelViewOne, wheelViewTwo, wheelViewThree;
	private LinearLayout ll_content;
	private Dialog dialog_mySpinner;
	// 选择的是几级联动
	private int total = 1;
	private String[] Strs = new String[] {};
	// 三级联动时所需要的数据：第一级当前选中的位置，未滚动前为第一项
	private int flagone = 0;
	// 每一项的后缀
	private String suffix = "";
	/**
	 * Must be set through setOnResultListener before the confirm button is pressed, since the
	 * confirm handler calls it directly.
	 */
	private onResultListener listener;

	/**
	 * 创建一个对话框
	 * 
	 * @param mObjects
	 *            数据实体类型 需要继承 comomData，并且重写getMyName方法
	 * @param total
	 *            级联的级数
	 * 
	 */

	public MySpinner(Context context, List<T> mObjects, int total) {
		this.context = context;
		this.total = total;
		// Unchecked cast: the T elements must be comomData subclasses, or reading them later fails
		// with ClassCastException.
		this.mObjects = (List<comomData>) mObjects;
		selectAddressDialog(context);
	}

	public MySpinner(Context context, String[] strs, int total, String suf) {
		this.context = context;
		this.total = total;
		this.Strs = strs;
		this.suffix = suf;
		// Must run before selectAddressDialog, because init reads mObjects to fill the wheels.
		ArrayToList();
		selectAddressDialog(context);
	}

	public WheelView getWheelViewOne() {
		return wheelViewOne;
	}

	public void setWheelViewOne(WheelView wheelViewOne) {
		this.wheelViewOne = wheelViewOne;
	}

	public WheelView getWheelViewTwo() {
		return wheelViewTwo;
	}

	public void setWheelViewTwo(WheelView wheelViewTwo) {
		this.wheelViewTwo = wheelViewTwo;
	}

	public WheelView getWheelViewThree() {
		return wheelViewThree;
	}

	public void setWheelViewThree(WheelView wheelViewThree) {
		this.wheelViewThree = wheelViewThree;
	}

	/**
	 * Each string becomes an item whose id is its array index and whose name has the suffix
	 * appended, e.g. {"5","10"} with suffix " km" gives (0,"5 km") and (1,"10 km"); an empty array
	 * leaves an empty list.
	 */
	private void ArrayToList() {
		mObjects = new ArrayList<comomData>();
		if (Strs.length == 0)
			return;
		for (int i = 0; i < Strs.length; i++) {
			ArrayToListBean atb = new ArrayToListBean();
			atb.setId(i);
			atb.setName(Strs[i] + suffix);
			mObjects.add(atb);
		}
	}

	/**
	 * Construction already shows the dialog, so this is only needed to reopen it after a dismiss.
	 */
	public void show() {
		if (dialog_mySpinner != null) {
			dialog_mySpinner.show();
		}
	}

	/**
	 * Scrolls wheel one to the item with this id; if several items match, the last match is
	 * applied, and wheels two and three are not set by this method.
	 */
	public void selectItemById(int id) {
		int i = 0;
		for (comomData data : mObjects) {
			if (data.getMyId() == id) {
				wheelViewOne.setSeletion(i);
			}
			i++;
		}
	}

	/**
	 * Same as selectItemById but matches getMyName() exactly; with no match no selection call is
	 * made.
	 */
	public void selectItemByName(String name) {
		int i = 0;
		for (comomData data : mObjects) {
			if (data.getMyName().equals(name)) {
				wheelViewOne.setSeletion(i);
			}
			i++;
		}
	}

	public void selectAddressDialog(Context context) {
		dialog_mySpinner = new Dialog(context, R.style.MyDialogStyle);
		dialog_mySpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = (LayoutInflater.from(context)).inflate(
				R.layout.picker_myspinner, null);

		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

		TextView btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
		TextView btn_cancle = (TextView) view.findViewById(R.id.btn_cancle);

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onResult(geResult());
				if (dialog_mySpinner != null) {
					dialog_mySpinner.dismiss();
				}
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog_mySpinner != null) {
					dialog_mySpinner.dismiss();
				}
			}
		});

		Window window = dialog_mySpinner.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);

		window.setWindowAnimations(R.style.addresspickerstyle);
		window.setAttributes(lp);

		dialog_mySpinner.setContentView(view);

		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Multiplying by 1.0 keeps the full screen width, so with bottom gravity the dialog spans
		// the screen edge to edge.
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕
		window.setAttributes(p); // 设置生效

		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		// 初始化
		init();

		dialog_mySpinner.show();
	}

	/**
	 * Checks the first total wheels and returns the item of the deepest one whose selection is not
	 * the empty string; e.g. with total 3 and an empty wheel three, wheel two's item is returned.
	 * Returns null when there is no data or every checked wheel is empty.
	 */
	private Object geResult() {
		Object o = null;
		if (mObjects == null || mObjects.size() == 0)
			return o;
		int flag = 0;
		if (!wheelViewOne.getSeletedItem().equals("")) {
			flag = 1;
		}
		if (total > 1) {
			if (!wheelViewTwo.getSeletedItem().equals("")) {
				flag = 2;
			}
		}
		if (total > 2) {
			if (!wheelViewThree.getSeletedItem().equals("")) {
				flag = 3;
			}
		}
		if (flag == 0) {
			return o;
		} else if (flag == 1) {
			o = wheelViewOne.getSeletedItem();
		} else if (flag == 2) {
			o = wheelViewTwo.getSeletedItem();
		} else if (flag == 3) {
			o = wheelViewThree.getSeletedItem();
		}
		return o;
	}

	public void setOnResultListener(onResultListener listener) {
		this.listener = listener;
	}

	private void init() {
		// Requires context to be an Activity; each column gets an equal share of the screen width,
		// e.g. 1080 px over 3 columns gives 360 px each.
		@SuppressWarnings("deprecation")
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
				screenWidth / total, LinearLayout.LayoutParams.MATCH_PARENT);
		// All three wheels are created whatever total is, so the listeners can always refer to
		// them; only the needed ones are added to the layout below.
		wheelViewOne = new WheelView(context);
		wheelViewTwo = new WheelView(context);
		wheelViewThree = new WheelView(context);
		wheelViewOne.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, Object item) {
				// The code reads selectedIndex as one past the list position, so subtracting 1
				// gives the index into mObjects.
				flagone = selectedIndex - 1;
				switch (total) {
				case 1:
					break;
				case 2:
					if (mObjects.get(selectedIndex - 1).<T> getdata() != null
							&& mObjects.get(selectedIndex - 1).<T> getdata()
									.size() > 0) {
						wheelViewTwo.setItems(mObjects.get(selectedIndex - 1)
								.<T> getdata());
					} else {
						wheelViewTwo.setItems(new ArrayList<comomData>());
					}
					break;
				// Changing level one refills wheel two and resets wheel three to the children of
				// level two's first entry, or empties it; an entry without children empties both.
				case 3:
					if (mObjects.get(selectedIndex - 1).<T> getdata() != null
							&& mObjects.get(selectedIndex - 1).<T> getdata()
									.size() > 0) {
						wheelViewTwo.setItems(mObjects.get(selectedIndex - 1)
								.<T> getdata());
						wheelViewTwo.invalidate();
						List<comomData> obj = mObjects
								.get(selectedIndex - 1).getdata();
						if (obj.get(0).<T> getdata() != null
								&& obj.get(0).<T> getdata().size() > 0) {
							wheelViewThree.setItems(obj.get(0)
									.<T> getdata());
						} else {
							wheelViewThree
									.setItems(new ArrayList<comomData>());
						}
					} else {
						wheelViewTwo.setItems(new ArrayList<comomData>());
						wheelViewThree.setItems(new ArrayList<comomData>());
					}

					break;
				default:
					break;
				}
			}
		});

		wheelViewTwo.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, Object item) {
				switch (total) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					// flagone is wheel one's current entry, the first one until wheel one is turned.
					List<comomData> obj = mObjects.get(
							flagone).getdata();
					// Here selectedIndex - 1 indexes the child list of wheel one's flagone entry.
					if (obj.get(selectedIndex - 1).<T> getdata() != null
							&& obj.get(selectedIndex - 1).<T> getdata().size() > 0) {
						wheelViewThree.setItems(obj.get(selectedIndex - 1)
								.<T> getdata());
					} else {
						wheelViewThree.setItems(new ArrayList<comomData>());
					}
					break;
				default:
					break;
				}
			}
		});

		wheelViewThree.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, Object item) {
			}
		});
		// For total 2 or 3, a lower wheel is added only when the level above it has data, so empty
		// data shows only wheel one; values other than 1 to 3 add no wheel.
		switch (total) {
		case 1:
			ll_content.addView(wheelViewOne, lp);
			wheelViewOne.setItems(mObjects);
			break;
		case 2:
			ll_content.addView(wheelViewOne, lp);
			if (mObjects != null && mObjects.size() > 0) {
				wheelViewOne.setItems(mObjects);
				ll_content.addView(wheelViewTwo, lp);
				if (mObjects.get(0).<T> getdata() != null
						&& mObjects.get(0).<T> getdata().size() > 0) {
					wheelViewTwo.setItems(mObjects.get(0).<T> getdata());
				}
			}
			break;
		case 3:
			ll_content.addView(wheelViewOne, lp);
			if (mObjects != null && mObjects.size() > 0) {
				wheelViewOne.setItems(mObjects);
				ll_content.addView(wheelViewTwo, lp);
				if (mObjects.get(0).<T> getdata() != null
						&& mObjects.get(0).<T> getdata().size() > 0) {
					wheelViewTwo.setItems(mObjects.get(0).<T> getdata());
					ll_content.addView(wheelViewThree, lp);
					List<comomData> obj = mObjects
							.get(0).getdata();
					if (obj.get(0).<T> getdata() != null
							&& obj.get(0).<T> getdata().size() > 0) {
						wheelViewThree.setItems(obj.get(0)
								.<T> getdata());
					} else {
						wheelViewThree.setItems(new ArrayList<comomData>());
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
