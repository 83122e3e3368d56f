/*
 * Fetches a JSON list of recommended apps and their pictures on a background thread, then shows
 * them in an exit dialog where a row opens that app's URL and EXIT finishes the activity. addJFQ
 * fills private lists and publishes them only after every entry has parsed, replacing the shared
 * books and pics fields whole. showMore uses whatever lists are current, so before the fetch ends
 * or after it fails the dialog is empty but EXIT still works.
 */
package com.ralvorio.PlayFun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退出时的积分墙: 推荐应用列表
 */
public class JiFenExit {
	private Activity activity;
	private String url;
	/** 应用列表, 与 pics 一一对应; 取回之前为空 */
	volatile List<jifen_BookModel> books = new ArrayList<jifen_BookModel>();
	private volatile List<Bitmap> pics = new ArrayList<Bitmap>();

	public JiFenExit(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	// 在后台取回应用列表和图片
	public void addJFQ() {
		new Thread() {
			@Override
			public void run() {
				byte[] data = new jifen_MyHttpGet(url).httpGet();
				// With no data nothing is published, and the earlier lists stay.
				if (data == null) {
					return;
				}
				List<jifen_BookModel> list = new ArrayList<jifen_BookModel>();
				List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				try {
					JSONArray array = new JSONArray(new String(data, "UTF-8"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						jifen_BookModel book = new jifen_BookModel();
						// JSON keys are the field names.
						for (Field field : jifen_BookModel.class.getFields()) {
							// int fields are read with getInt and all others as strings; a key
							// absent from the item leaves that field at its default.
							if (item.has(field.getName())) {
								field.set(book, field.getType() == int.class ? item.getInt(field.getName())
										: item.getString(field.getName()));
							}
						}
						byte[] pic = new jifen_MyHttpGet(book.out_book_pic).httpGet();
						// A missing or undecodable picture adds null, so indices stay aligned with
						// list.
						bitmaps.add(pic == null ? null : BitmapFactory.decodeByteArray(pic, 0, pic.length));
						list.add(book);
					}
				} catch (Exception e) {
					// Any failure drops the whole batch, leaving the published lists as they were.
					Log.e("JiFenExit", e.getMessage(), e);
					return;
				}
				// pics is written before books and showMore reads books first, so a reader that
				// sees the new books also gets the matching pictures.
				pics = bitmaps;
				books = list;
			}
		}.start();
	}

	// 显示推荐应用; 列表为空时仍可退出
	public void showMore() {
		// Local copies keep the adapter and the click handler on one pair of lists even if a fetch
		// replaces the fields while the dialog is open.
		final List<jifen_BookModel> list = books;
		final List<Bitmap> bitmaps = pics;
		ArrayAdapter<jifen_BookModel> adapter = new ArrayAdapter<jifen_BookModel>(activity,
				android.R.layout.simple_list_item_1, list) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				TextView text = (TextView) super.getView(position, view, parent);
				text.setText(list.get(position).book_name);
				text.setCompoundDrawablesWithIntrinsicBounds(
						new BitmapDrawable(activity.getResources(), bitmaps.get(position)), null, null, null);
				return text;
			}
		};
		new AlertDialog.Builder(activity).setTitle("More Apps")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(list.get(which).out_book_url)));
					}
				})
				.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton("Cancel", null).show();
	}
}
