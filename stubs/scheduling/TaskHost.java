// Stand-in for androidx.emoji2's task host type: something that runs the repository's follow-up tasks.
package scheduling;

public interface TaskHost {
}
