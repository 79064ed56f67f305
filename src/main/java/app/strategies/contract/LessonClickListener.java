/*
 * StrategiesListFragment implements it and starts ViewStrategiesRouterActivity for the lesson.
 */
package app.strategies.contract;

import app.model.Lesson;

/**
 * Told by the strategies adapter when a row is tapped.
 */
public interface LessonClickListener {
    void openLesson(Lesson lesson);
}
