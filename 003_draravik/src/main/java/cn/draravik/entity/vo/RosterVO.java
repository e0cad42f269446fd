/*
 * A physiotherapist's roster as a grid. The dates are the columns and the time slots the rows.
 * Each row holds cells carrying the schedule id, status and booking counts.
 */
package cn.draravik.entity.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.time.LocalTime;
import java.util.List;

/**
 * 理疗师排班表: 列为日期, 行为时间段
 */
@Data
public class RosterVO {

    private List<DateColumnVO> dates;

    private List<SlotVO> slots;

    /**
     * Each row pairs one slot with its cells across the dates.
     */
    private List<RosterRowVO> rows;

    @Data
    public static class DateColumnVO {

        /**
         * yyyy-MM-dd
         */
        private String date;

        private String weekday;

        private String label;
    }

    @Data
    @AllArgsConstructor
    public static class SlotVO {

        private String slotCode;

        private String slotName;

        private LocalTime startTime;

        private LocalTime endTime;
    }

    @Data
    public static class RosterRowVO {

        private SlotVO slot;

        private List<RosterCellVO> cells;
    }

    /**
     * One grid cell. An unscheduled date has no id and the status not_scheduled.
     */
    @Data
    public static class RosterCellVO {

        /**
         * 排班id, 未排班时为空
         */
        private Long id;

        private String date;

        /**
         * 排班状态, 未排班为 not_scheduled
         */
        private String status;

        private Integer maxBookings;

        private Integer bookedCount;

        private Integer availableCount;
    }
}
