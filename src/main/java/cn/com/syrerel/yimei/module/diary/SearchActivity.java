/*
 * Lets the user type a prefix, finds matching organization or doctor names in the local database,
 * and returns either a chosen match or the typed text to the calling activity. onCreate reads the
 * search type, an organization id and an initial text from the intent, then binds views, adds
 * listeners and prefills the field. Each text change runs the watcher, which strips emoji and
 * calls searchDataFromDB to refill three lists. searchList feeds the adapter, while orgList or
 * doctorList hold the full records at the same positions, so a tapped list position indexes them
 * directly. Tapping an item or the add button sets a result whose code is the search type, then
 * finishes.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.common.db.DataBaseManager;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.utils.SmileyParser;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final int ORGNAME = 1;// 搜索机构名称

	public static final int DOCNAME = 2;// 搜索医生姓名

	public static final int ADDORG = 3;// 搜索完之后，添加的机构名称

	public static final int ADDDOC = 4;// 搜索完之后，添加的医生姓名

	/**
	 * Chooses which table is queried and which extras are returned; it comes from the "type" extra
	 * and defaults to 1 (ORGNAME).
	 */
	private int type = ORGNAME;

	private EditText edt_search;
	private ImageView iv_cancle;
	private TextView txt_add;

	private ListView lv_search;
	private List<String> searchList;
	private SearchAdapter searchAdapter;

	private DataBaseManager dbManager;

	private List<Org> orgList;
	private List<Doctor> doctorList;

	/**
	 * Taken from the "orgId" extra and used only by DOCNAME searches, to limit doctors to one
	 * organization.
	 */
	private String orgId = "";
	private Intent intent;

	/**
	 * Initial search text from the caller; initData puts it into the field.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 1);
			orgId = intent.getStringExtra("orgId");
			content = intent.getStringExtra("content");
		}

		// setListener runs before initData, so prefilling the field fires the text watcher and
		// runs the first search without further code.
		initView();
		setListener();
		initData();
	}

	private void initData() {
		if (!TextUtils.isEmpty(content)) {
			edt_search.setText(content);
			edt_search.setSelection(content.length());
		}
	}

	private void initView() {
		orgList = new ArrayList<Org>();
		doctorList = new ArrayList<Doctor>();
		searchList = new ArrayList<String>();
		searchAdapter = new SearchAdapter(SearchActivity.this, searchList);

		dbManager = DataBaseManager.getInstance();
		lv_search = (ListView) findViewById(R.id.lv_search);
		edt_search = (EditText) findViewById(R.id.edt_search);
		iv_cancle = (ImageView) findViewById(R.id.iv_cancle);
		txt_add = (TextView) findViewById(R.id.txt_add);

		// The add button starts disabled and greyed; the watcher enables it once the field has
		// text.
		txt_add.setTextColor(getResources().getColor(R.color.color_projectsel_next));
		txt_add.setEnabled(false);

		lv_search.setAdapter(searchAdapter);
	}

	private void setListener() {
		iv_cancle.setOnClickListener(this);
		txt_add.setOnClickListener(this);
		lv_search.setOnItemClickListener(this);

		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String tmp = s.toString();
				// Searches only when the text is empty or does not begin with a space. A leading
				// space is trimmed instead, and that setText re-enters the watcher. For example, "
				// ab" becomes "ab", and the second pass searches "ab".
				if (TextUtils.isEmpty(tmp) || !tmp.startsWith(" ")) {
					StringBuffer strBuf = new StringBuffer(tmp);
					for (int i = 0; i < tmp.length(); i++) {
						char code = strBuf.charAt(i);
						// On the first flagged character, that position and the next one are
						// blanked, the text is trimmed and set again, and the method returns. The
						// repeated setText re-runs the watcher on the cleaned text. For example,
						// "a" followed by a flagged character at index 1 and another at index 2
						// becomes "a", with the cursor at min(1, 1) = 1.
						if (SmileyParser.isContainEmoji(code)) {
							Toast.makeText(SearchActivity.this, "不支持系统表情输入", Toast.LENGTH_SHORT).show();
							strBuf.setCharAt(i, ' ');
							// A one-character text has no following position to blank.
							if (tmp.length() != 1) {
								strBuf.setCharAt(i + 1, ' ');
							}
							edt_search.setText(strBuf.toString().trim());
							edt_search.setSelection(Math.min(i, edt_search.getText().length()));
							return;
						}
					}
					// Non-empty text enables add and queries with it; s + "" turns the Editable
					// into a String.
					if (s != null && s.length() > 0) {
						txt_add.setEnabled(true);
						txt_add.setTextColor(getResources().getColor(R.color.text_black_main));
						searchDataFromDB(s + "", type);
					} else {
						// Empty text queries with a single space, so the pattern is " %". That
						// matches only names starting with a space, rather than every row as "%"
						// would.
						searchDataFromDB(" ", type);
						txt_add.setEnabled(false);
						txt_add.setTextColor(getResources().getColor(R.color.color_projectsel_next));
					}
				} else {
					edt_search.setText(tmp.trim());
				}
			}

		});
	}

	/**
	 * Clears all three lists and runs a prefix LIKE query for the given type. It then rebuilds the
	 * lists in step, so entry i of searchList belongs to entry i of orgList or doctorList. Any
	 * exception is printed and the list is not redrawn.
	 */
	private void searchDataFromDB(String content, int type) {

		searchList.clear();
		orgList.clear();
		doctorList.clear();

		String sql = "";
		// The trailing % makes this a prefix match: "ab" becomes "ab%". Under SQL LIKE, a % or _
		// typed by the user also acts as a wildcard.
		String[] args = new String[] { content + "%" };

		try {

			if (type == ORGNAME) {
				sql = "select * from organization where orgName like ?";
			} else if (type == DOCNAME) {
				sql = "select * from doctor where orgID=? and doctorName like ?";
				// Arguments must follow the placeholder order: organization id first, then the
				// name pattern.
				args = new String[] { String.valueOf(orgId), content + "%" };
			}

			Cursor cursor = dbManager.queryData2Cursor(sql, args);

			// The do-while reads the first row without a further check, so it is entered only when
			// the cursor has rows.
			if (cursor.getCount() > 0) {

				if (type == ORGNAME) {

					cursor.moveToFirst();
					do {

						Org org = new Org();
						String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
						// This local orgId shadows the field, so the field used by doctor queries
						// stays unchanged.
						String orgId = cursor.getString(cursor.getColumnIndex("orgID"));
						String orgCity = cursor.getString(cursor.getColumnIndex("orgCity"));

						org.setOrgName(orgName);
						org.setOrgId(orgId);
						org.setOrgCity(orgCity);

						searchList.add(orgName);
						orgList.add(org);

					} while (cursor.moveToNext());

				} else if (type == DOCNAME) {

					cursor.moveToFirst();
					do {

						Doctor doctor = new Doctor();
						String doctorName = cursor.getString(cursor.getColumnIndex("doctorName"));
						String orgId = cursor.getString(cursor.getColumnIndex("orgID"));
						String doctorId = cursor.getString(cursor.getColumnIndex("doctorID"));

						doctor.setOrgId(orgId);
						doctor.setDoctorId(doctorId);
						doctor.setDoctorName(doctorName);

						searchList.add(doctorName);
						doctorList.add(doctor);

					} while (cursor.moveToNext());
				}

			}
			
			
			
			// If any returned name equals the typed text exactly, add is disabled again. For
			// example, typing "abc" while "abc" and "abcd" exist disables it, but typing "ab"
			// leaves it enabled.
			if (searchList.size() > 0) {
				for (int i = 0; i < searchList.size(); i++) {
					if (searchList.get(i).equals(content)) {
						txt_add.setEnabled(false);
						txt_add.setTextColor(getResources().getColor(R.color.color_projectsel_next));
						break;
					}
				}
			}

			searchAdapter.notifyDataSetChanged();
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_cancle:
			edt_search.setText("");
			break;

		case R.id.txt_add:
			add();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database manager obtained in initView.
		dbManager.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();
		// Reads the record at the tapped position, which depends on orgList or doctorList staying
		// aligned with searchList. back_type 1 or 2 marks an existing organization or doctor.
		if (type == ORGNAME) {
			intent.putExtra("back_type", 1);
			intent.putExtra("orgId", orgList.get(position).getOrgId());
			intent.putExtra("orgCity", orgList.get(position).getOrgCity());
			intent.putExtra("orgName", orgList.get(position).getOrgName());
		} else if (type == DOCNAME) {
			intent.putExtra("back_type", 2);
			intent.putExtra("orgId", doctorList.get(position).getOrgId());
			intent.putExtra("doctorId", doctorList.get(position).getDoctorId());
			intent.putExtra("doctorName", doctorList.get(position).getDoctorName());
		}

		setResult(type, intent);

		finish();

	}

	/**
	 * Returns the typed text itself: back_type 3 for an organization or 4 for a doctor, equal to
	 * ADDORG and ADDDOC.
	 */
	private void add() {

		Intent intent = new Intent();
		if (type == ORGNAME) {
			intent.putExtra("back_type", 3);
			intent.putExtra("orgName", edt_search.getText().toString());
		} else if (type == DOCNAME) {
			intent.putExtra("back_type", 4);
			intent.putExtra("doctorName", edt_search.getText().toString());
		}

		setResult(type, intent);

		finish();

	}

	/**
	 * One organization row as read in searchDataFromDB; its name is also the text shown in the
	 * list.
	 */
	public static class Org {

		private String orgId;
		private String orgCity;
		private String orgName;

		public String getOrgId() {
			return orgId;
		}

		public void setOrgId(String orgId) {
			this.orgId = orgId;
		}

		public String getOrgCity() {
			return orgCity;
		}

		public void setOrgCity(String orgCity) {
			this.orgCity = orgCity;
		}

		public String getOrgName() {
			return orgName;
		}

		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}

	}

	/**
	 * One doctor row as read in searchDataFromDB, keeping the organization id the row was stored
	 * under.
	 */
	public static class Doctor {

		private String orgId;
		private String doctorId;
		private String doctorName;

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		public String getDoctorId() {
			return doctorId;
		}

		public void setDoctorId(String doctorId) {
			this.doctorId = doctorId;
		}

		public String getOrgId() {
			return orgId;
		}

		public void setOrgId(String orgId) {
			this.orgId = orgId;
		}

	}

	@Override
	protected void onPause() {
        super.onPause();
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, this.getClass().getSimpleName());
	}
}
