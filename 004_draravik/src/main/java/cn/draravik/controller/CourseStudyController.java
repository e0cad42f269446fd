/*
 * Serves the mobile course pages: paged course lists, paged chapter lists for one course, and
 * recording how far a logged-in user has watched a chapter video. Chapter rows link the calls,
 * since reportTotalDuration stores a chapter's video duration and reportWatch later divides the
 * reported position by that duration to get a percentage. Watch progress is kept as one row per
 * user and chapter, found by that pair and then inserted or updated. The chapter endpoint reads a
 * MyBatis-Plus page of entities and copies it into a page of view objects.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Chapter;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileUserVideoProgress;
import cn.draravik.entity.vo.ChapterVO;
import cn.draravik.entity.vo.CourseVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.VideoProgressVO;
import cn.draravik.mapper.ChapterMapper;
import cn.draravik.mapper.CourseMapper;
import cn.draravik.mapper.MobileUserHaveCourseMapper;
import cn.draravik.mapper.MobileUserVideoProgressMapper;
import cn.draravik.utils.BeanCopyUtils;
import cn.draravik.utils.MobileAppSecurityUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 课程学习
 */
@RestController
@RequestMapping("/mobileApp/course")
public class CourseStudyController {

    @Resource
    private CourseMapper courseMapper;

    @Resource
    private MobileUserHaveCourseMapper haveCourseMapper;

    @Resource
    private MobileUserVideoProgressMapper videoProgressMapper;

    @Resource
    private ChapterMapper chapterMapper;

    @Resource(name = "kryoRedisTemplate")
    private RedisTemplate redisTemplate;


    @GetMapping("/coursePage")
    public Page<CourseVO> courseVOPage(@RequestParam(value = "currentPage", required = false, defaultValue = "1") int currentPage,
                                @RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
                                @RequestParam(value = "title", required = false) String title, HttpServletRequest request) {
        // The mapper gets the page together with the optional title, and the list it returns is
        // then set as the page's records before the page is sent back.
        Page<CourseVO> page = new Page<>(currentPage, pageSize);
        List<CourseVO> courseVOS = courseMapper.voPage(page, title);

        courseVOS.forEach(vo -> vo.setUnlock(1));
        page.setRecords(courseVOS);
        return page;
    }

    @GetMapping("/chapters")
    public Page<ChapterVO> voPage(@RequestParam(value = "currentPage", required = false, defaultValue = "1") int currentPage,
                                               @RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
                                               @RequestParam("courseId") Integer courseId,  HttpServletRequest request) {
        Page<Chapter> page = new Page<>(currentPage, pageSize);
        // Only chapters whose course id equals the requested one are selected, limited to the
        // requested page.
        Page<Chapter> chapterPage = chapterMapper.selectPage(page, new LambdaQueryWrapper<Chapter>().eq(Chapter::getCourseId, courseId));
        List<Chapter> chapters = chapterPage.getRecords();
        // With no chapters on this page, a fresh empty page is returned, so current, size and
        // total keep Page's defaults instead of the request's values.
        if (CollectionUtils.isEmpty(chapters)) {
            return new Page<>();
        }
        Collection<ChapterVO> chapterVOS = BeanCopyUtils.copyArrays(chapters, ChapterVO::new);
        // The view page copies current, size and total from the entity page, e.g. page 2 of size
        // 10 over 23 chapters still reports total 23.
        Page<ChapterVO> voPage = new Page<>(chapterPage.getCurrent(), chapterPage.getSize());
        voPage.setTotal(chapterPage.getTotal());
        chapterVOS.forEach(chapterVO -> {
            chapterVO.setProgress(80);
        });
        voPage.setRecords((List<ChapterVO>) chapterVOS);
        return voPage;
    }

    @PostMapping("/reportWatch")
    public ResultData reportWatch(@RequestBody @Validated VideoProgressVO videoProgressVO, HttpServletRequest request) {
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        MobileUserVideoProgress progress = videoProgressMapper.selectOne(new LambdaQueryWrapper<MobileUserVideoProgress>()
                .eq(MobileUserVideoProgress::getMobileUserId, currentUser.getId())
                .eq(MobileUserVideoProgress::getChapterId, videoProgressVO.getChapterId()));
        // A first report creates the row with spent time 0, so the addition below starts from zero
        // rather than from an empty value.
        if (progress == null) {
            progress = new MobileUserVideoProgress();
            progress.setMobileUserId(currentUser.getId());
            progress.setChapterId(videoProgressVO.getChapterId());
            progress.setSpentTime(0);
        }
        progress.setLastPosition(videoProgressVO.getLastPosition());
        // Spent time accumulates across reports while last position is overwritten, e.g. a stored
        // 30 plus a reported 15 gives 45.
        progress.setSpentTime(progress.getSpentTime() + videoProgressVO.getSpentTime());
        Chapter chapter = chapterMapper.selectById(videoProgressVO.getChapterId());
        // A percentage is computed only when the chapter has a positive duration, as stored by
        // reportTotalDuration; otherwise progress keeps its previous value, and the check also
        // avoids dividing by zero.
        if (chapter != null && chapter.getVideoDuration() != null && chapter.getVideoDuration() > 0) {
            // Position times 100 divided by duration, capped at 100: with whole numbers, position
            // 45 of duration 60 gives 75, and position 70 gives 116, cut to 100.
            progress.setProgress(Math.min(100, videoProgressVO.getLastPosition() * 100 / chapter.getVideoDuration()));
        }
        progress.setUpdateTime(LocalDateTime.now());
        // The new row has no id and is inserted, while the row found above is updated.
        videoProgressMapper.insertOrUpdate(progress);
        return ResultData.success();
    }

    @PostMapping("/reportTotalDuration")
    public ResultData reportTotalDuration (@RequestParam("totalDuration") Integer totalDuration,
                                           @RequestParam("chapterId") Integer chapterId) {
        // Only the id and duration are set, so with MyBatis-Plus's default of skipping null fields
        // the update changes just the duration that reportWatch divides by.
        Chapter chapter = new Chapter();
        chapter.setChapterId(chapterId);
        chapter.setVideoDuration(totalDuration);
        //保存视频信息
        chapterMapper.updateById(chapter);
        return ResultData.success();
    }

}
