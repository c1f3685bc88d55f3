/*
 * Lists the news of one category. The title comes from the "title" extra (default "咨询"), and the
 * request sends m=News with the "cat_id" extra, or "1" when it is absent. Rows show title and
 * create_time, and a tap opens WebActivity at the host's News/show/id/<id> page.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.component.TopMenuHeader;
import com.ny33333.xinhua.model.Model;

public class NewsActivity extends MyListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopMenuHeader topMenu = new TopMenuHeader(this.getWindow().getDecorView());
        Intent intent = getIntent();
        String title = "咨询";
        if(intent.getStringExtra("title")!=null){
            title = intent.getStringExtra("title");
        }
		topMenu.topMenuTitle.setText(title);
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setOnClickListener(back());
		// These go into postData before init because the loader sends postData on each load.
		postData.add("m", "News");
		if(intent.getStringExtra("cat_id")==null){
			postData.add("cat_id", "1");
		}else{
			postData.add("cat_id", intent.getStringExtra("cat_id"));
		}
		mModel = new Model(this, networkState);
        mModel.addObserver(this);
        mAdapter = new SearchAdapter(this, result,
                R.layout.adapter_news, new String[] { "title", "create_time" }, new int[] { R.id.adapter_text1,
        	R.id.adapter_text2 }, "!128x128");
        init();
	}

	@Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
        // List positions run one ahead of result indices, so position 3 opens result[2]; positions
        // 0 and 1 both open result[0].
        if(position>0){
            position--;
        }
        Intent intent = new Intent(this,
            WebActivity.class);
        String url = Common.getHostName()+"News/show/id/"+result.get(position).get("id").toString();

        intent.putExtra("url", url);
        intent.putExtra("title", "资讯详情");
        startActivity(intent);
   }

	@Override
	public int getContentView() {
		return R.layout.fragment_news;
	}

}
