/*
 * Exercises the admin course endpoints: a course is added, a second add with the same title is
 * refused, and a chapter is attached. The chapter then shows up in the course's chapter count and
 * in the chapter list, with its video path expanded to a full URL. Deletion is checked in order:
 * the course is refused while a chapter exists, deleting the chapter also removes a watch-progress
 * row pointing at it, and only then does the course delete succeed.
 */
package cn.draravik;

import cn.draravik.entity.po.Chapter;
import cn.draravik.entity.po.Course;
import cn.draravik.entity.po.MobileUserVideoProgress;
import cn.draravik.mapper.ChapterMapper;
import cn.draravik.mapper.CourseMapper;
import cn.draravik.mapper.MobileUserVideoProgressMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Courses and chapters; a course goes only once its chapters are gone.
 */
class CourseTest extends AdminTestBase {

    private static final String BASE = "/pc/admin/course/";

    @Resource
    CourseMapper courseMapper;

    @Resource
    ChapterMapper chapterMapper;

    @Resource
    MobileUserVideoProgressMapper progressMapper;

    @Test
    void adminAddsListsAndDeletesCoursesAndChapters() throws Exception {
        String admin = token("admin", "admin123");
        String title = uniqueName();
        call(json(post(BASE + "addCourse"), "{\"title\":\"" + title + "\",\"objName\":\"c/" + title + "\",\"price\":9.9}"), admin)
                .andExpect(jsonPath("$.code").value(200));
        // A second add with the same title and nothing else must fail with code 500. The selectOne
        // on the title below would throw on two matching rows, so it also proves nothing was
        // saved.
        call(json(post(BASE + "addCourse"), "{\"title\":\"" + title + "\"}"), admin).andExpect(jsonPath("$.code").value(500));
        Integer courseId = courseMapper.selectOne(new LambdaQueryWrapper<Course>().eq(Course::getTitle, title)).getCourseId();
        call(json(post(BASE + "addChapter"), "{\"courseId\":" + courseId + ",\"title\":\"one\",\"videoUrl\":\"v/1.mp4\",\"videoDuration\":60}"), admin)
                .andExpect(jsonPath("$.code").value(200));
        call(json(post(BASE + "courseList"), "{\"queryBody\":{\"title\":\"" + title + "\"}}"), admin)
                .andExpect(jsonPath("$.data.records[0].chapterTotal").value(1));
        // The chapter was stored with the relative path v/1.mp4 and comes back prefixed with the
        // media host.
        call(json(post(BASE + "chapterList"), "{\"queryBody\":{\"courseId\":" + courseId + "}}"), admin)
                .andExpect(jsonPath("$.data.records[0].videoUrl").value("http://oss.media.example/v/1.mp4"));
        // The chapter list needs courseId in the query body; without it the reply carries an error
        // message instead of records.
        call(json(post(BASE + "chapterList"), "{\"queryBody\":{}}"), admin).andExpect(jsonPath("$.message").value("courseId必传"));

        Chapter chapter = chapterMapper.selectOne(new LambdaQueryWrapper<Chapter>().eq(Chapter::getCourseId, courseId));
        // A progress row tied to the chapter only, so that the chapter delete can be seen to
        // remove it as well.
        MobileUserVideoProgress progress = new MobileUserVideoProgress();
        progress.setChapterId(chapter.getChapterId());
        progressMapper.insert(progress);
        // Refused while the chapter still exists, with the service's message rather than a failure
        // code.
        call(post(BASE + "deleteCourse").param("courseId", courseId.toString()), admin)
                .andExpect(jsonPath("$.message").value("此课程有内容，请先删除课程章节"));
        call(post(BASE + "deleteChapter").param("chapterId", chapter.getChapterId().toString()), admin).andExpect(jsonPath("$.code").value(200));
        // The progress row went with its chapter, which is what lets the course delete below
        // succeed.
        assertThat(progressMapper.selectById(progress.getId())).isNull();
        call(post(BASE + "deleteCourse").param("courseId", courseId.toString()), admin).andExpect(jsonPath("$.code").value(200));
        assertThat(courseMapper.selectById(courseId)).isNull();
    }
}
