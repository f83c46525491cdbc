// Stand-in for BRVAH 2.x's entity.SectionEntity: only the members this app calls.
// A row that is either a section header (isHeader) or a data row.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
}
