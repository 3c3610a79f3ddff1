package app.vacation.db;

import androidx.fragment.app.Fragment;

import java.util.List;

public class SectionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	public List<Fragment> fragments;
	public String pageTitle = null;
	
	public SectionsPagerAdapter(androidx.fragment.app.FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
	}

	// number of pages
	@Override
	public int getCount() {
		return fragments.size();
	}

	// page title
	@Override
	public CharSequence getPageTitle(int position) {
		// Every position gets the same title.
		pageTitle = "..";
		return pageTitle;
	}

	// fragment for the given position
	@Override
	public Fragment getItem(int position) {
		// position must lie in 0..getCount()-1, or List.get throws.
		return fragments.get(position);
	}

}
