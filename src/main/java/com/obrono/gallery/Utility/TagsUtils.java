package com.obrono.gallery.Utility;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagsUtils {

    /**
     * Every descendant of the group (at any depth) that is an instance of the class.
     */
    public static <T extends View> List<T> findChildrenByClass(ViewGroup parent, Class<T> clazz) {
        List<T> children = new ArrayList<T>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (clazz.isInstance(child)) {
                children.add(clazz.cast(child));
            }
            if (child instanceof ViewGroup) {
                children.addAll(findChildrenByClass((ViewGroup) child, clazz));
            }
        }
        return children;
    }

    /**
     * The elements present in every list (their intersection); empty when there are no lists.
     */
    public static List<Integer> getCommonElements(List<List<Integer>> lists) {
        List<Integer> common = new ArrayList<Integer>();
        if (lists.isEmpty()) {
            return common;
        }
        common.addAll(lists.get(0));
        for (int i = 1; i < lists.size(); i++) {
            common.retainAll(lists.get(i));
        }
        return common;
    }
}
