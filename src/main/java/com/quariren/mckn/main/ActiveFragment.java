/*
 * Fills a four-slot promotion banner area. The first call looks up two rows and four image views.
 * Every call loads banner images by URL through the application's shared image loader and wires
 * each image to open a screen chosen by the banner's type. The ids and names arrays are read only
 * when a type-4 banner is tapped, so whatever they hold at click time is passed on.
 */
package com.quariren.mckn.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.active.AirActivity;
import com.quariren.mckn.active.PreferentialActivity;
import com.quariren.mckn.active.Seckill;
import com.quariren.mckn.active.SpecialActivity;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.entity.JsonEntity;

import java.util.ArrayList;
import java.util.List;

public class ActiveFragment extends Fragment{
    private LinearLayout activity_lay1,activity_lay2;
    private ImageView activi_img1,activi_img2,activi_img3,activi_img4;
    /**
     * Holds the four image views in slot order, so banner i is shown in the view at index i.
     */
    private List<ImageView> imagviews = new ArrayList<ImageView>();
    /**
     * Passed as intent extras to AirActivity on a type-4 click; they may be assigned after
     * initActivity has run.
     */
    public String []ids;
    public String []names;
    //活动轮换

    protected void initActivity(View view, List<JsonEntity> banners){
        // Lookup and sizing run only once; later calls reuse the cached views, so imagviews never
        // gets a second set of four.
        if(activity_lay1 == null){
            activity_lay1 = (LinearLayout)view.findViewById(R.id.activity_lay1);
            activity_lay2 = (LinearLayout)view.findViewById(R.id.activity_lay2);
            activi_img1 = (ImageView)view.findViewById(R.id.activi_img1);
            activi_img2 = (ImageView)view.findViewById(R.id.activi_img2);
            activi_img3 = (ImageView)view.findViewById(R.id.activi_img3);
            activi_img4 = (ImageView)view.findViewById(R.id.activi_img4);
            imagviews.add(activi_img1);
            imagviews.add(activi_img2);
            imagviews.add(activi_img3);
            imagviews.add(activi_img4);
            // Both rows get a height of one sixth of Configuration.SCWIDTH, e.g. 1080 gives 180,
            // with the multiplication done before the integer division.
            LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,Configuration.SCWIDTH*1/6);
            activity_lay1.setLayoutParams(layp);
            activity_lay2.setLayoutParams(layp);
        }
        // With fewer than four banners, banners.get throws inside the loop; the catch stops
        // binding there, leaving earlier slots set and later ones unchanged.
        try{
            for(int i = 0;i < 4;i++){
                ((App) getActivity().getApplication()).imageLoader.displayImage(
                        banners.get(i).getUrl(),imagviews.get(i),((App) getActivity().getApplication()).options);
                //设置活动跳转
                final String typeId = banners.get(i).getType();
                // Type 1 opens Seckill, 2 SpecialActivity, 3 PreferentialActivity and 4
                // AirActivity with the ids and names extras; any other type makes the tap do
                // nothing.
                imagviews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //秒杀
                        if(typeId.equals("1")){
                            startActivity(new Intent(getActivity(),Seckill.class));
                        }
                        //特惠
                        else if(typeId.equals("2")){
                            startActivity(new Intent(getActivity(), SpecialActivity.class));
                        }
                        else if(typeId.equals("4")){
                            Intent intent = new Intent(getActivity(), AirActivity.class);
                            intent.putExtra("ids",ids);
                            intent.putExtra("names",names);
                            startActivity(intent);
                        }

                        else if(typeId.equals("3")){
                            startActivity(new Intent(getActivity(), PreferentialActivity.class));
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
