/*
 * Admin endpoints manage courses and their chapters through MyBatis-Plus mappers, returning
 * ResultData for writes and Page objects for listings. Creation stamps the current time before
 * insert, and chapter video URLs are stored with the configured OSS domain in front. The course
 * listing pages courses, then runs one chapter query per returned course to fill its chapter
 * count. Deletion has an order: a course is removed only once no chapter references it, and
 * removing a chapter first deletes users' video progress rows for it.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Chapter;
import cn.draravik.entity.po.Course;
import cn.draravik.entity.po.MobileUserVideoProgress;
import cn.draravik.entity.vo.CourseVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.ChapterMapper;
import cn.draravik.mapper.CourseMapper;
import cn.draravik.mapper.MobileUserVideoProgressMapper;
import cn.draravik.utils.BeanCopyUtils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/admin/course")
public class SysCourseController {

    private static final Logger log = LoggerFactory.getLogger(SysCourseController.class);

    /**
     * Prepended verbatim to each chapter's videoUrl in addChapter, so the stored URL is this
     * domain followed by whatever path the request sent.
     */
    @Value("${oss.domain}")
    private String ossDomain;

    @Resource
    private CourseMapper courseMapper;
    @Resource
    private ChapterMapper chapterMapper;
    @Resource
    private MobileUserVideoProgressMapper mobileUserVideoProgressMapper;

    @PostMapping("/addCourse")
    public ResultData addCourse(@Validated @RequestBody Course course) {
        // The server sets createTime, overriding any value in the request body; an insert that
        // affects 0 rows maps to a failure result.
        course.setCreateTime(LocalDateTime.now());
        return courseMapper.insert(course) > 0 ? ResultData.success() :
                ResultData.failure(ResultData.FAIL_CODE, "新增课程失败");
    }

    @PostMapping("/addChapter")
    public ResultData addChapter(@Validated @RequestBody Chapter chapter) {
        chapter.setCreateTime(LocalDateTime.now());
        // Plain concatenation with no separator handling: domain "D/" and path "v/1.mp4" give
        // "D/v/1.mp4".
        chapter.setVideoUrl(ossDomain + chapter.getVideoUrl());
        return chapterMapper.insert(chapter) > 0 ? ResultData.success() :
                ResultData.failure(ResultData.FAIL_CODE, "新增章节失败");
    }

    /** 分页查询课程列表 */
    @PostMapping("/courseList")
    public Page<CourseVO> coursePage(@RequestBody UniPage<Course> uniPage) {
        Page<Course> page = uniPage.getPage();
        // A title like-match is added only when the requested title is not blank, so an empty
        // title lists all courses.
        LambdaQueryWrapper<Course> buildQueryWrapper = uniPage.buildQueryWrapper(obj -> {
            LambdaQueryWrapper<Course> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.like(StringUtils.isNotBlank(obj.getTitle()), Course::getTitle, obj.getTitle());
            return queryWrapper;
        });
        Page<Course> coursePage = courseMapper.selectPage(page, buildQueryWrapper);
        // Takes current and size from the request page; records and total are filled only after
        // the chapter counts below.
        Page<CourseVO> voPage = new Page<>(page.getCurrent(), page.getSize());
        List<Course> records = coursePage.getRecords();
        // When the requested page has no rows, a fresh default Page is returned instead of voPage.
        if (CollectionUtils.isEmpty(records)) {
            return new Page<>();
        }
        Collection<CourseVO> courseVOS = BeanCopyUtils.copyArrays(records, CourseVO::new);
        // One chapter select per course on this page, so ten courses cost ten extra queries; only
        // the list size becomes chapterTotal.
        for (CourseVO courseVO : courseVOS) {
            List<Chapter> chapters = chapterMapper.selectList(new LambdaQueryWrapper<Chapter>()
                    .eq(Chapter::getCourseId, courseVO.getCourseId()));
            courseVO.setChapterTotal(chapters.size());
        }
        voPage.setRecords((List<CourseVO>) courseVOS);
        // Total comes from the course query, counting all matching courses rather than just this
        // page.
        voPage.setTotal(coursePage.getTotal());
        return voPage;
    }

    /** 分页查询课程章节 */
    @PostMapping("/chapterList")
    public Page<Chapter> chapterPage(@RequestBody UniPage<Chapter> uniPage) {
        Page<Chapter> page = uniPage.getPage();
        // courseId is required: the builder throws ServiceException before any query runs, so
        // chapters are always listed within one course.
        LambdaQueryWrapper<Chapter> queryWrapper = uniPage.buildQueryWrapper(wr -> {
            if (wr.getCourseId() == null) {
                throw new ServiceException("courseId必传");
            }
            LambdaQueryWrapper<Chapter> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(Chapter::getCourseId, wr.getCourseId())
                    .like(StringUtils.isNotBlank(wr.getTitle()), Chapter::getTitle, wr.getTitle());
            return wrapper;
        });
        return chapterMapper.selectPage(page, queryWrapper);
    }

    @PostMapping("/deleteCourse")
    public ResultData deleteCourse(@RequestParam("courseId") Integer courseId) {
        // Any chapter still linked to the course blocks deletion with ServiceException; chapters
        // have to be removed first through deleteChapter.
        List<Chapter> chapters = chapterMapper.selectList(new LambdaQueryWrapper<Chapter>()
                .eq(Chapter::getCourseId, courseId));
        if (CollectionUtils.isNotEmpty(chapters)) {
            throw new ServiceException("此课程有内容，请先删除课程章节");
        }

        // An unknown courseId deletes zero rows and yields a plain failure result.
        return courseMapper.deleteById(courseId) > 0 ? ResultData.success() :
                ResultData.failure();
    }

    /**
     * Progress rows referencing the chapter are deleted before the chapter row itself.
     */
    @PostMapping("/deleteChapter")
    public ResultData deleteChapter(@RequestParam("chapterId") Integer chapterId) {
        // 删除用户的视频进度
        mobileUserVideoProgressMapper.delete(new LambdaQueryWrapper<MobileUserVideoProgress>()
                .eq(MobileUserVideoProgress::getChapterId, chapterId));
        mobileUserVideoProgressMapper.delete(new LambdaQueryWrapper<MobileUserVideoProgress>()
                .eq(MobileUserVideoProgress::getChapterId, chapterId));
        // 删除章节
        return chapterMapper.deleteById(chapterId) > 0 ? ResultData.success() :
                ResultData.failure();
    }
}
