/*
 * Stand-in for the shared framework's specification builder, which is not to be had:
 * conditions joined with "and"; a null value adds no condition.
 */
package com.cq1080.jpa.specification;

import com.cq1080.bean.form.PageForm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.springframework.data.jpa.domain.Specification;

public class SpecificationUtil {

    private final List<Specification<Object>> conditions = new ArrayList<>();

    /**
     * rows not deleted
     */
    public static SpecificationUtil exist() {
        return new SpecificationUtil().eq("deleted", false);
    }

    /**
     * rows not deleted and equal to each non-null field of the example
     */
    public static SpecificationUtil filter(Object example, PageForm pageForm) {
        SpecificationUtil util = exist();
        for (Field field : example.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                util.eq(field.getName(), field.get(example));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return util;
    }

    public SpecificationUtil eq(String name, Object value) {
        if (value != null) {
            conditions.add((root, query, cb) -> cb.equal(root.get(name), value));
        }
        return this;
    }

    public SpecificationUtil ne(String name, Object value) {
        if (value != null) {
            conditions.add((root, query, cb) -> cb.notEqual(root.get(name), value));
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Specification<T> build() {
        Specification<Object> all = Specification.where(null);
        for (Specification<Object> condition : conditions) {
            all = all.and(condition);
        }
        return (Specification<T>) (Specification<?>) all;
    }
}
