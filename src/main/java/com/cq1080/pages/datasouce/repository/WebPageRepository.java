/*
 * Spring Data repository for WebPage entities, inheriting every query method from BaseRepository.
 */
package com.cq1080.pages.datasouce.repository;

import com.cq1080.jpa.repository.BaseRepository;
import com.cq1080.pages.bean.entity.WebPage;

public interface WebPageRepository extends BaseRepository<WebPage> {

}
