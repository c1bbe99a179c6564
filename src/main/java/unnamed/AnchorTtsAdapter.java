/*
 * Backs a ListView of anchors, showing each anchor's name in a row built from a cached view
 * holder. Tapping a row's head image starts a background thread that sends a speech synthesis
 * request. The request uses that anchor's speed and engine address and a fixed voice id, and the
 * returned audio is written to a file. The network call and the file write happen only inside
 * synthesize, off the main thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.AnchorBean;
import com.iflytek.qxul.vbgvideo.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AnchorTtsAdapter extends BaseAdapter {
    private static final String TAG = AnchorTtsAdapter.class.getSimpleName();
    /**
     * Held as passed in, so changes to the caller's list show after notifyDataSetChanged.
     */
    private List<AnchorBean.ResultBean.AnchorDtosBean> anchors;
    private LayoutInflater inflater;

    public AnchorTtsAdapter(Context context, List<AnchorBean.ResultBean.AnchorDtosBean> anchorDtosBeanList) {
        this.inflater = LayoutInflater.from(context);
        this.anchors = anchorDtosBeanList;
    }

    public int getCount() {
        return this.anchors.size();
    }

    public Object getItem(int position) {
        return this.anchors.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        AnchorItemHolder holder;
        // Inflates and looks up the views only for new rows. Recycled rows get their holder back
        // from the view tag.
        if (convertView == null) {
            holder = new AnchorItemHolder();
            convertView = this.inflater.inflate(R.layout.anthor_item, parent, false);
            holder.headView = ((ImageView) convertView.findViewById(R.id.headimg));
            holder.nameView = ((TextView) convertView.findViewById(R.id.name));
            convertView.setTag(holder);
        } else {
            holder = (AnchorItemHolder) convertView.getTag();
        }
        String headImg = anchors.get(position).getImg();
        String name = anchors.get(position).getName();
        holder.nameView.setText(name);
        // A fresh listener is set on every getView call, capturing the current position. A
        // recycled row therefore always acts on the anchor it is bound to now.
        holder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick:点击了主播 " + position);
                // Read when the click happens, from the list as it is at that moment.
                final String speed = anchors.get(position).getSpeed();
                final String enginAddress = anchors.get(position).getEnginAddress();

                Log.d(TAG, "onClick: " + speed + ",30004," + enginAddress);

                // The request runs off the main thread. Failures are only printed; the click has no
                // other result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fixed voice id "30004" also names the output file, giving
                            // "30004.mp3".
                            synthesize(enginAddress, "30004", speed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        return convertView;
    }


    /**
     * Blocks on a network request and a file write, so it must not run on the main thread. The
     * request targets addmsg, and the body is a fixed text encoded in GBK.
     */
    public void synthesize(String addmsg, String vid, String speed) throws IOException, InterruptedException, URISyntaxException, ExecutionException {
        Map<String, String> paramMap = new HashMap<>();

        // For example, vid "30004" with speed "50" gives
        // "Vid=30004;Volume=20;Speed=50;Pitch=0;Gain=0".
        String synthParam = "Vid=" + vid + ";Volume=20;Speed=" + speed + ";Pitch=0;Gain=0";

        paramMap.put("Synth-Param", synthParam);
        paramMap.put("Accept", "tts/mp316k1c");
        paramMap.put("Synth-Encoding", "gbk");
        Log.d("PersonCenterFragment", "testTTS:Synth-Param " + synthParam);
        Log.d("PersonCenterFragment", "testTTS:Accept tts/mp316k1c");
        Log.d("PersonCenterFragment", "testTTS:Synth-Encoding gbk");

        // GBK matches the Synth-Encoding header sent with the body.
        byte[] bytes = "你好我是王我是王允我司虎刺红色喜我是王我是王允".getBytes("gbk");
        int type = 1;
        // Seconds since the epoch, which also goes into the ts field of sign.
        long epoch = System.currentTimeMillis() / 1000;
        String text = Md5Utils.md5("你好我是王我是王允我司虎刺红色喜我是王我是王允");
        // The type, the epoch and the lowercased hash of the text are joined with no separators.
        String signSource = String.format("%s%s%s", type, epoch, text.toLowerCase());
        String sign = "md5 ts=" + epoch + ",sign=" + Md5Utils.md5(signSource).toLowerCase();
        // 合成接口返回原始的音频
        String wavName = vid + ".mp3";// 声音名字
        // A malformed addmsg throws URISyntaxException before any request is sent.
        HttpResponse response = HttpRequestBuilder.build(new URI(addmsg), "", paramMap, bytes).execute();

        // A null response means nothing is written.
        if (response != null) {
            Log.d(TAG, "testTTS: " + response.status());

            ResponseBody content = response.body();
            Log.d(TAG, "testTTS: content=" + content);

            byte[] audiofile = content.bytes();
            // The path is joined by plain concatenation, so videosDir must end with a separator
            // for the file to land inside it.
            File file = new File(AppConfig.videosDir + wavName);// 保存的音频文件
            FileUtils.writeFileBytes(file.getPath(), audiofile, true);
        }
    }

    /**
     * Keeps a row's views in its tag so getView can skip findViewById on reuse.
     */
    static class AnchorItemHolder {
        public TextView nameView;
        public ImageView headView;

        private AnchorItemHolder() {
        }
    }
}
