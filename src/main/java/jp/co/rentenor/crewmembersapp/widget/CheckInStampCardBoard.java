package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.data.TotalCounter;
import app.ui.listener.StampAnimationTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.rentenor.crewmembersapp.R;

/**
 * Stamp card board built once in the constructor: one 5-wide row per five stamps, with each
 * stamp's view id set to its index (0 to 9) so animateStamp can find it.
 */
public class CheckInStampCardBoard extends LinearLayout {
    /**
     * 스탬프 이미지 리스트
     */
    public final List<Integer> stampIds = Arrays.asList(
            R.drawable.stamp_01,
            R.drawable.stamp_02,
            R.drawable.stamp_03,
            R.drawable.stamp_04,
            R.drawable.stamp_05,
            R.drawable.stamp_06,
            R.drawable.stamp_07,
            R.drawable.stamp_08,
            R.drawable.stamp_09,
            R.drawable.stamp_10
    );
    /**
     * 스탬프 개수
     */
    public final int stampCount;
    /**
     * 기본 컨텍스트
     */
    public Context context;
    /**
     * 스탬프 보드 컨텐츠 컨테이너 : 리니어 레이아웃
     */
    public ArrayList<LinearLayout> rows;
    /**
     * 스탬프 애니메이션 종료 리스너
     */
    public StampAnimationEndListener stampListener;

    /**
     * 생성자
     * @param context 기본 컨텍스트
     * @param attrs 애트리뷰션
     */
    public CheckInStampCardBoard(final Context context,final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 생성자
     * @param context 기본 컨텍스트
     * @param attrs 애트리뷰션
     * @param defStyleAttr defStyleAttr
     */
    public CheckInStampCardBoard(final Context context,final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        setOrientation(LinearLayout.VERTICAL);

        // Ten drawables give stampCount 10. The list size must be a multiple of 5. Otherwise index
        // / 5 below reaches a row that was never created, and rows.get throws.
        stampCount = stampIds.size();//스탬프 제한개수

        this.context = context;

        rows = new ArrayList<>();//스탬프 보드 레이아웃 리스트 생성 처리
        rows.clear();

        //스탬프 수를 1열 5개 표시로 arrayList에 포함된 layout 개수
        for (int i = 0; i < (stampCount / 5); i++) {
            LinearLayout ll = new LinearLayout(this.context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            //센터 배치
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            ll.setLayoutParams(layoutParams);

            rows.add(ll);//arrayList에 레이아웃 추가
        }

        // The checked count is read once, at construction. Changes made later show only if the
        // board is rebuilt or animated.
        int check = TotalCounter.getInstance().sumItemCounts();

        // 현재 컨텍스트를 사용하여 Layout XML을 인플레이션한다
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int index = 0; index < stampCount; index++) {
            //스탬프 카드 아이템 레이아웃을 읽어 들인다 (부모에는 붙이지 않음)
            View convertView = inflater.inflate(R.layout.stamp_card_item, this, false);
            //스탬프 카드 인덱스 id 값 지정
            convertView.setId(index);

            //스탬프 카드에 담겨지는 내용물(이미지)을 고정으로 설정
            ImageView iv = convertView.findViewById(R.id.stampCard);
            // Stamp images are fixed by position. A count of 3 marks stamps 0 to 2 as checked, and
            // a count of 10 or more marks them all.
            iv.setImageResource(stampIds.get(index));
            //이미 스탬프 체크가 있다면 체크마크 표시 추가
            if(index < check) { convertView.findViewById(R.id.stampChecked).setVisibility(VISIBLE); }

            //스탬프카드를 해당 행 레이아웃에 순차적으로 추가
            int rsuOffset = index / 5;
            // Indices 0 to 4 go to row 0 and 5 to 9 go to row 1.
            rows.get(rsuOffset).addView(convertView);
        }
        //rows ArrayList count 만큼 행 레이아웃을 붙여준다
        for (LinearLayout line : rows) {
            // Rows are attached only after they are filled, in the same top-to-bottom order as the
            // list.
            addView(line);//addView 를 해 주지 않으면 각 row 리스트들이 레이아웃으로 출력 되지 않는다....
        }
    }

    /**
     * 스탬프 애니메이션 TASK 일괄 시작 함수
     * @param checkInStampCardBoard 스탬프 보드 컨텐츠
     * @param numChecked 현재 표시상 스탬프 끝나는 위치
     * @param numDisplay 추가로 스탬프 도장할 스탬프 수
     */
    public static void animateStamp(final CheckInStampCardBoard checkInStampCardBoard,final int numChecked,final int numDisplay) {
        // 체크인 시 체크 표시 -> 스탬프 연출

        ViewGroup stampLayout = checkInStampCardBoard.findViewById(numChecked);
        // 연출 처리를 위해 300ms 딜레이 후 시작하도록 설정
        new Handler().postDelayed(new StampAnimationTask(checkInStampCardBoard,numChecked,numDisplay,stampLayout), 300);
    }

    /**
     * 스탬프 애니메이션 종료 리스너 설정
     * @param listener 스탬프 애니메이션 종료 리스너
     */
    public void setStampAnimationEndListener(final StampAnimationEndListener listener) {
        // Only stored here.
        stampListener = listener;
    }

    /**
     * 스탬프 애니메이션 리스너 interface
     */
    public interface StampAnimationEndListener {

    }

}
