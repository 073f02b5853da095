/*
 * Wraps an EnumDomain with a selection flag, an expand flag and optional child wrappers, forming a
 * selectable tree. setTreeSel pushes a selection down a subtree, setTreeSelByChild pulls it up one
 * level from the children, and getSeledEnumDomains reads it back as a flat list. copy builds a
 * separate tree that can be edited.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.util.Log;

import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

public class SelectEnumDomain {
    private EnumDomain enumDomain;
    private boolean isSel = false;
    /**
     * Null marks a leaf. getSeledEnumDomains returns null in that case, while setTreeSelByChild
     * treats null and empty alike.
     */
    private List<SelectEnumDomain> childEnumDomains;
    private boolean isExpand = true;

    public SelectEnumDomain(EnumDomain enumDomain) {
        this.enumDomain = enumDomain;
    }

    public SelectEnumDomain(EnumDomain enumDomain, boolean isSel) {
        this.enumDomain = enumDomain;
        this.isSel = isSel;
    }

    public SelectEnumDomain(EnumDomain enumDomain, boolean isSel, List<SelectEnumDomain> childEnumDomains) {
        this.enumDomain = enumDomain;
        this.isSel = isSel;
        this.childEnumDomains = childEnumDomains;
    }


    /**
     * Copies depth first: the wrapped EnumDomain through its own copy, then each child
     * recursively. The new tree shares no wrapper or child list with this one. The expand flag is
     * not copied and goes back to true.
     */
    public SelectEnumDomain copy() {
        EnumDomain temp = null;
        if(enumDomain!=null){
            temp = enumDomain.copy();
        }
        SelectEnumDomain selectEnumDomain = new SelectEnumDomain(temp, isSel);
        if (childEnumDomains != null) {
            List<SelectEnumDomain> childs = new ArrayList<>();
            for (SelectEnumDomain enumDomain : childEnumDomains) {
                childs.add(enumDomain.copy());
            }
            selectEnumDomain.setChildEnumDomains(childs);
        }
        Log.i("haha", "copy: "+selectEnumDomain.toString());
        return selectEnumDomain;
    }

    public List<SelectEnumDomain> getChildEnumDomains() {
        return childEnumDomains;
    }

    public EnumDomain getEnumDomain() {
        return enumDomain;
    }

    /**
     * Walks the selected children in order, adding each one's domain followed by its own selected
     * descendants. It skips the whole branch under an unselected child. Example: children A
     * (selected, with selected child A1) and B (unselected, with selected child B1) give [A, A1].
     */
    public List<EnumDomain> getSeledEnumDomains() {
        if (childEnumDomains == null) {
            return null;
        }
        List<EnumDomain> domains = new ArrayList<>();
        for (SelectEnumDomain sed : childEnumDomains) {
            if (sed.isSel()) {
                domains.add(sed.getEnumDomain());
                if (sed.getSeledEnumDomains() != null) {
                    domains.addAll(sed.getSeledEnumDomains());
                }
            }
        }
        return domains;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setChildEnumDomains(List<SelectEnumDomain> childEnumDomains) {
        this.childEnumDomains = childEnumDomains;
    }

    public void setEnumDomain(EnumDomain enumDomain) {
        this.enumDomain = enumDomain;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    /**
     * Sets this node first, then every descendant, to the same value.
     */
    public void setTreeSel(boolean isSel) {
        this.isSel = isSel;
        if (this.childEnumDomains != null) {
            for (SelectEnumDomain selectEnumDomain : this.childEnumDomains) {
                selectEnumDomain.setTreeSel(this.isSel);
            }
        }
    }

    /**
     * Looks one level down only. The result is true when every child is selected, and also when
     * the child list is null or empty. Because it does not recurse, after a deep leaf changes,
     * each ancestor must call it in turn from the bottom up.
     */
    public void setTreeSelByChild() {
        boolean allSel = true;
        if (this.childEnumDomains != null) {
            for (SelectEnumDomain selectEnumDomain : this.childEnumDomains) {
                if (!selectEnumDomain.isSel()) {
                    allSel = false;
                }
            }
        }
        this.isSel =allSel;
    }

    @Override
    public String toString() {
        // copy() calls this for its log line.
        return "select  " + this.enumDomain + ", child size: "+ (childEnumDomains==null?0:childEnumDomains.size());
    }

}
