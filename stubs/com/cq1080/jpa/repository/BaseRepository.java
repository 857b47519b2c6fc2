/*
 * Stand-in for the shared framework's base repository, which is not to be had:
 * Spring Data JPA with specifications, over entities with an Integer id and a boolean "deleted" flag.
 */
package com.cq1080.jpa.repository;

import com.cq1080.jpa.specification.SpecificationUtil;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseRepository<T> extends JpaRepository<T, Integer>, JpaSpecificationExecutor<T> {

    @Modifying
    @Query("update #{#entityName} e set e.deleted = true where e.id in ?1")
    void softDelete(int[] ids);

    default T findItemById(int id) {
        return findOne(SpecificationUtil.exist().eq("id", id).<T>build()).orElse(null);
    }
}
