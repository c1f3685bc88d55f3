/*
 * Lists the subcategories of the category passed as "cat_id", requested with m=NewsCat. A tap
 * opens another NewsCatActivity when the row's "child" is "1", a NewsActivity when its "show_mode"
 * is "1", and otherwise WebActivity at News/show/id/<mold_id>.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.adapter.NewsCatAdapter;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

public class NewsCatActivity extends MyListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setHeader(intent.getStringExtra("title"));
        postData.add("m", "NewsCat");
        // Without the extra, parent_id is added as null.
        postData.add("parent_id", intent.getStringExtra("cat_id"));

        mModel = new Model(this, networkState);
        mModel.addObserver(this);
        mAdapter = new NewsCatAdapter(this, result,
                R.layout.adapter_newscat, new String[] { "cat_name" }, new int[] { R.id.adapter_text1 });
        init();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
        if(position>0){
            // Same offset as the news list: position 1 maps to result[0], as does position 0.
            position--;
        }

        Intent intent;
        // Only a value equal to the string "1" leads into a nested category list, which gets this
        // row's cat_id and cat_name as its extras.
        if(result.get(position).get("child").equals("1")){
            intent = new Intent(this,
                NewsCatActivity.class);
            intent.putExtra("cat_id", result.get(position).get("cat_id").toString());
            intent.putExtra("title", result.get(position).get("cat_name").toString());
        }else{
            // The same string check picks the news list; any other show_mode opens a single
            // article page.
            if(result.get(position).get("show_mode").equals("1")){
                intent = new Intent(this,
                    NewsActivity.class);
                intent.putExtra("title", result.get(position).get("cat_name").toString());
                intent.putExtra("cat_id", result.get(position).get("cat_id").toString());
            }else{
                intent = new Intent(this,
                    WebActivity.class);
                String url = Common.getHostName()+"News/show/id/"+result.get(position).get("mold_id").toString();
                intent.putExtra("url", url);
                intent.putExtra("title", "资讯详情");
            }
        }
        startActivity(intent);

   }

    @Override
    public int getContentView() {
        return R.layout.activity_college_list;
    }

}
