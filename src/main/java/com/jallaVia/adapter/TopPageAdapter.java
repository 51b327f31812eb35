/*
 * Supplies the twelve fixed pages of the top-screen pager, giving each position a title and a new
 * fragment. Pages 2 to 9 hold the real content. Positions 0, 1, 10 and 11 use dummy fragments and
 * repeat the titles of pages 8, 9, 2 and 3. The title of page 6 is read from stored preferences
 * instead of a constant.
 */
package com.jallaVia.adapter;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jallaVia.flagment.TopDummyFlagment1;
import com.jallaVia.flagment.TopDummyFlagment2;
import com.jallaVia.flagment.TopGameFlagment;
import com.jallaVia.flagment.TopHosuuFlagment;
import com.jallaVia.flagment.TopNewsFlagment;
import com.jallaVia.flagment.TopNoaFlagment;
import com.jallaVia.flagment.TopNozoponFlagment;
import com.jallaVia.flagment.TopPointFlagment;
import com.jallaVia.flagment.TopWeatherFlagment;
import com.jallaVia.flagment.TopYouTubeFlagment;
import com.jallaVia.main.Globals;
import com.jallaVia.main.SpAppPref;

/**
 * トップ画面表示用
 */
public class TopPageAdapter extends FragmentPagerAdapter{
	
	private SharedPreferences mSp;
	
	/**
	 * コンストラクタ
	 * @param fm
	 */
	public TopPageAdapter(FragmentManager fm) {
		super(fm);
		// The preferences object is fetched once here, but the title string is read on every
		// getPageTitle call, so a changed value shows the next time the title is asked for.
		mSp = SpAppPref.getPref(Globals.getGlobals());
	}
	
	/**
	 * 各ページのタイトルを指定された位置で取得
	 * @return タイトル文字列
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		switch(position){
		case 0:
			return " ゲーム ";			//ダミー情報
		case 1:
			return " ポイント ";		//ダミー情報
		case 2:
			return "　天気　";
		case 3:
			return " ニュース ";
		case 4:
			return " ON AIR ";
		case 5:
			return "　動画　";
		case 6:
			// Returns an empty title while the key has not been stored.
			return mSp.getString("NozoponTitle", "");
		case 7:
			return " 歩数計 ";
		case 8:
			return " ゲーム ";
		case 9:
			return " ポイント ";
		case 10:
			return "　天気　";		//ダミー情報
		case 11:
			return " ニュース ";		//ダミー情報
		default:
			return "";		//全て処理落ちした場合
		}
	}

	/**
	 * 各ページのFragmentを指定された位置で取得
	 * @return 表示対象のFragment
	 */
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its manager holds no fragment for the position
		// yet, so each call must build a new instance.
		switch(position){
		case 0:
			return new TopDummyFlagment1();
		case 1:
			return new TopDummyFlagment1();
		case 2:
			return new TopWeatherFlagment();
		case 3:
			return new TopNewsFlagment();
		case 4:
			return new TopNoaFlagment();
		case 5:
			return new TopYouTubeFlagment();
		case 6:
			return new TopNozoponFlagment();
		case 7:
			return new TopHosuuFlagment();
		case 8:
			return new TopGameFlagment();
		case 9:
			return new TopPointFlagment();
		case 10:
			return new TopDummyFlagment2();
		case 11:
			return new TopDummyFlagment2();
		default:
			return new TopDummyFlagment1();
		}
	}

	/**
	 * 表示するFragmentの総数を取得する
	 * @return 総数
	 */
	@Override
	public int getCount() {
		// Must match the switch cases above; positions past 11 would fall to the defaults.
		return 12;
	}

}
