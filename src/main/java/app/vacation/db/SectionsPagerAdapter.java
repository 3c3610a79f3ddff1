package app.vacation.db;

import androidx.fragment.app.Fragment;

import java.util.List;

public class SectionsPagerAdapter extends b.i.a.i {

	public List<Fragment> fragments;
	public String pageTitle = null;
	
	public SectionsPagerAdapter(b.i.a.f fm, List<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
	}

	// number of pages
	@Override
	public int e() {
		return fragments.size();
	}

	// page title
	@Override
	public CharSequence g(int p) {
		// Every position gets the same title.
		pageTitle = "..";
		return pageTitle;
	}

	// fragment for the given position
	@Override
	public Fragment u(int x) {
		// x must lie in 0..e()-1, or List.get throws.
		return fragments.get(x);
	}

}
