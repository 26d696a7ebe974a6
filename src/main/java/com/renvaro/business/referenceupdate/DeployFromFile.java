/*
 * Runs the deploy step of the reference update: it parses and executes the instruction file, then
 * chooses the next state on the shared UpdateContext. If any result is a Failure, the next state
 * is AwaitingRestartState. Otherwise RefreshState receives the results. A non-critical exception
 * or an unreadable instruction file also leads to AwaitingRestartState, while other instruction or
 * I/O errors lead to FailedState. Whichever path is taken, super.process runs last.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.CollectionUtils;
import com.renvaro.common.Predicate;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.CouldNotAccessInstructionFileException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionFileProcessor;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;
import com.renvaro.business.referenceupdate.updatefileprocessor.NonCriticalInstructionFailureException;
import com.renvaro.business.referenceupdate.updatefileprocessor.ResultStatus;
import com.renvaro.logging.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

class DeployFromFile extends UpdateState
{
    private File instructionFile;

    public DeployFromFile(File instructionFile)
    {
        this.instructionFile = instructionFile;
    }

    @Override
    public String getDescription()
    {
        return AppContext.get().getString(R.string.business_deploying);
    }

    @Override
    public boolean process(UpdateContext context)
    {
        try
        {
            InstructionFileProcessor parser = new InstructionFileProcessor();
            // parseInstructions rewrites the instruction file as it executes, so afterwards
            // completed lines carry a "--" prefix.
            List<InstructionResult> updates = parser.parseInstructions(instructionFile);

            // Only ResultStatus.Failure counts here, so results that are all Succeeded or
            // NonCriticalFailure still go on to RefreshState.
            if (CollectionUtils.any(updates, new Predicate<InstructionResult, Boolean>()
            {
                @Override
                public Boolean evaluate(InstructionResult f)
                {
                    return f.getStatus() == ResultStatus.Failure;
                }
            }))
            {
                context.setState(new AwaitingRestartState());
            }
            else
            {
                context.setState(new RefreshState(updates));
            }

            context.getResult().setProgress(updates.size());
            // This rescans the rewritten file, and completed "--" lines still contain their paths.
            // A match anywhere therefore marks a restart as required.
            context.getResult().setRestartRequired(parser.containsLaunchWidget(instructionFile));

            ResourceFileManager.refreshIndex();
            context.getManager().applyUpdateResults(updates);
        }
        catch (NonCriticalInstructionFailureException e)
        {
            // Both subclass handlers must come before the general InstructionException handler,
            // because Java rejects a catch that an earlier supertype catch makes unreachable.
            context.setState(new AwaitingRestartState());
        }
        catch (CouldNotAccessInstructionFileException e)
        {
            context.setState(new AwaitingRestartState());
        }
        catch (InstructionException e)
        {
            context.setState(new FailedState(e.getMessage(), e, this));
        }
        catch (IOException e)
        {
            context.setState(new FailedState(e.getMessage(), e, this));
        }

        // This runs after every branch, including after an exception has already set the next
        // state.
        return super.process(context);
    }
}
