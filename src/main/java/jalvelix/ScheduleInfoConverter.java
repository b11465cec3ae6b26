package jalvelix;

/**
 * Column converter of SmartSchedule.extraInfo, a LabelConfigPayload stored as JSON.
 */
public class ScheduleInfoConverter extends LabelConfigPayloadConverter {
}
