package events;

/**
 * Posted when a merge finished; the merge pages close.
 */
public class MergeFinishedEvent {
}
