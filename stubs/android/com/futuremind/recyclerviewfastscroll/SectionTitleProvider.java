// Stand-in for the fast-scroll library (not served by a registry): the adapter's section titles.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
