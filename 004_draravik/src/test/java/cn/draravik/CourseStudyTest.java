/*
 * Seeds a course with two chapters through the mappers, then checks the mobile course endpoints:
 * search by title, chapter listing, reporting a video's total duration, and reporting watch
 * progress per user and chapter. Progress rows are read straight from the table and deleted for
 * the user at the end.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.Chapter;
import cn.draravik.entity.po.Course;
import cn.draravik.entity.po.MobileUserVideoProgress;
import cn.draravik.mapper.ChapterMapper;
import cn.draravik.mapper.CourseMapper;
import cn.draravik.mapper.MobileUserVideoProgressMapper;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Courses found by title with their chapter count, chapters, video length and the user's
 * watch progress.
 */
class CourseStudyTest extends MobileTestBase {

    @Resource
    CourseMapper courseMapper;
    @Resource
    ChapterMapper chapterMapper;
    @Resource
    MobileUserVideoProgressMapper progressMapper;

    @Test
    void coursesChaptersAndWatchProgress() {
        String token = signIn();
        Integer userId = userId(token);
        Course course = new Course();
        // The unique prefix makes the title search match this course only, so total is 1.
        course.setTitle(unique() + "膝关节");
        course.setPrice(new BigDecimal("9.90"));
        course.setCreateTime(LocalDateTime.now());
        saved(courseMapper, course);
        Chapter first = chapter(course);
        Chapter second = chapter(course);

        JSONObject page = get("/mobileApp/course/coursePage?title=" + course.getTitle(), token).getJSONObject("data");
        assertThat(page.getInteger("total")).isEqualTo(1);
        JSONObject found = page.getJSONArray("records").getJSONObject(0);
        assertThat(found.getInteger("courseId")).isEqualTo(course.getCourseId());
        // chapterTotal counts the two chapters saved above.
        assertThat(found.getInteger("chapterTotal")).isEqualTo(2);
        assertThat(found.getInteger("unlock")).isEqualTo(1);
        assertThat(get("/mobileApp/course/chapters?courseId=" + course.getCourseId(), token)
                .getJSONObject("data").getJSONArray("records")).hasSize(2);

        // The reported total duration is written onto the chapter, and the percentage below is
        // taken against it.
        post("/mobileApp/course/reportTotalDuration?totalDuration=200&chapterId=" + first.getChapterId(), token, null);
        assertThat(chapterMapper.selectById(first.getChapterId()).getVideoDuration()).isEqualTo(200);

        // Reports add up spentTime and keep the later position: 40 + 30 = 70 spent, position 100.
        watch(token, first, 50, 40);
        watch(token, first, 100, 30);
        watch(token, second, 20, 20);
        MobileUserVideoProgress firstProgress = progress(userId, first);
        assertThat(firstProgress.getLastPosition()).isEqualTo(100);
        assertThat(firstProgress.getSpentTime()).isEqualTo(70);
        // Progress is 100 of the 200 reported duration, that is 50.
        assertThat(firstProgress.getProgress()).isEqualTo(50);
        // Position 260 runs past the 200 duration, and progress stops at 100.
        watch(token, first, 260, 160);
        assertThat(progress(userId, first).getProgress()).isEqualTo(100);
        // The second chapter never had a duration reported, and its progress stays null.
        assertThat(progress(userId, second).getProgress()).isNull();
        // Progress is kept per user, so a fresh user has no row for the first chapter.
        assertThat(progress(userId(signIn()), first)).isNull();
        // A report without spentTime is rejected with a validation message.
        assertThat(post("/mobileApp/course/reportWatch", token, Map.of("chapterId", first.getChapterId(), "lastPosition", 1))
                .getString("message")).isEqualTo("spentTime cannot be null");
        progressMapper.delete(new LambdaQueryWrapper<MobileUserVideoProgress>().eq(MobileUserVideoProgress::getMobileUserId, userId));
    }

    /**
     * Posts one watch report and requires code 200.
     */
    private void watch(String token, Chapter chapter, int lastPosition, int spentTime) {
        JSONObject answer = post("/mobileApp/course/reportWatch", token,
                Map.of("chapterId", chapter.getChapterId(), "lastPosition", lastPosition, "spentTime", spentTime));
        assertThat(answer.getInteger("code")).isEqualTo(200);
    }

    /**
     * Returns the single progress row for this user and chapter, or null when none exists.
     */
    private MobileUserVideoProgress progress(Integer userId, Chapter chapter) {
        return progressMapper.selectOne(new LambdaQueryWrapper<MobileUserVideoProgress>()
                .eq(MobileUserVideoProgress::getMobileUserId, userId)
                .eq(MobileUserVideoProgress::getChapterId, chapter.getChapterId()));
    }

    /**
     * Saves a chapter with a unique title and video URL; no video duration is set here.
     */
    private Chapter chapter(Course course) {
        Chapter chapter = new Chapter();
        chapter.setCourseId(course.getCourseId());
        chapter.setTitle(unique());
        chapter.setVideoUrl("http://video/" + unique());
        return saved(chapterMapper, chapter);
    }
}
